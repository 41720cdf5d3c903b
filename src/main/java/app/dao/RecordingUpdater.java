package app.dao;

import com.example.voicerecorder.models.MyRecording;

public final class RecordingUpdater extends I1.h_2 {
    public RecordingUpdater(I1.q_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // UPDATE OR ABORT: a constraint conflict aborts the statement instead of replacing a row.
        return "UPDATE OR ABORT `MyRecording` SET `id` = ?,`name` = ?,`tag` = ?,`filePath` = ?,`ampsPath` = ?,`duration` = ?,`size` = ?,`format` = ?,`lastModified` = ?,`AudioTrack` = ?,`Bitrate` = ?,`samplingRate` = ?,`isSelected` = ?,`uploadState` = ? WHERE `id` = ?";
    }

    @Override
    public final void e(M1.g_2 statement, Object obj) {
        MyRecording recording = (MyRecording) obj;
        String id = recording.id;
        statement.m0(1, id);
        statement.m0(2, recording.name);
        statement.m0(3, recording.tag);
        statement.m0(4, recording.filePath);
        statement.m0(5, recording.ampsPath);
        statement.v0(6, recording.duration);
        statement.v0(7, recording.size);
        statement.m0(8, recording.format);
        statement.v0(9, recording.lastModified);
        statement.v0(10, recording.audioTrack);
        statement.v0(11, recording.bitrate);
        statement.v0(12, recording.samplingRate);
        // selected is stored as 1 or 0.
        statement.v0(13, (long) (recording.selected ? 1 : 0));
        statement.v0(14, recording.uploadState);
        // The same id fills SET id and WHERE id, so a recording's id never changes through this
        // update.
        id = recording.id;
        statement.m0(15, id);
    }
}
