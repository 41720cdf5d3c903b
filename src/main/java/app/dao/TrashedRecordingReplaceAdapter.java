package app.dao;

import I1.h_2;
import I1.q_2;
import M1.g_2;
import entities.RecordingItem;

public final class TrashedRecordingReplaceAdapter extends h_2 {
    @Override
    public final String c() {
        // Same fifteen columns as variant 0 of TrashedRecordingOrWorkNameInsertAdapter, but OR
        // REPLACE overwrites a row with a conflicting key instead of aborting.
        return "INSERT OR REPLACE INTO `TrashedRecording` (`id`,`name`,`tag`,`filePath`,`format`,`duration`,`size`,`AudioTrack`,`Bitrate`,`samplingRate`,`uploadState`,`deleteTime`,`isSelected`,`isPlaying`,`isPaused`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void e(g_2 statement, Object item) {

        RecordingItem recording = (RecordingItem) item;
        // Positions 1 to 15 follow the column list in c() one for one.
        statement.m0(1, recording.id);
        statement.m0(2, recording.name);
        statement.m0(3, recording.tag);
        statement.m0(4, recording.filePath);
        statement.m0(5, recording.format);
        statement.v0(6, recording.duration);
        statement.v0(7, recording.size);
        statement.v0(8, recording.audioTrack);
        statement.v0(9, recording.bitrate);
        statement.v0(10, recording.samplingRate);
        statement.v0(11, recording.uploadState);
        statement.v0(12, recording.deleteTime);
        // Booleans are stored as 1 or 0.
        statement.v0(13, recording.isSelected ? 1L : 0L);
        statement.v0(14, recording.isPlaying ? 1L : 0L);
        statement.v0(15, recording.isPaused ? 1L : 0L);
    }

    public TrashedRecordingReplaceAdapter(final q_2 roomDatabase) {
        super(roomDatabase);

    }
}
