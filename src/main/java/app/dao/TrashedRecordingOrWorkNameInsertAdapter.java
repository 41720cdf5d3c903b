package app.dao;

import I1.h_2;
import I1.q_2;
import M1.g_2;
import entities.RecordingItem;
import h2.o_2;

public final class TrashedRecordingOrWorkNameInsertAdapter extends h_2 {

    // 0 inserts into TrashedRecording, any other value into WorkName.
    public final int variant;

    public TrashedRecordingOrWorkNameInsertAdapter(final q_2 roomDatabase, final int variant) {
        super(roomDatabase);
        this.variant = variant;

    }

    @Override
    public final String c() {
        // c() and e() branch on the same variant test, which keeps the SQL and the binding code in
        // step.
        if (variant == 0) {
            // OR ABORT makes a conflicting TrashedRecording row fail with an error, while the
            // WorkName branch's OR IGNORE skips it silently.
            return "INSERT OR ABORT INTO `TrashedRecording` (`id`,`name`,`tag`,`filePath`,`format`,`duration`,`size`,`AudioTrack`,`Bitrate`,`samplingRate`,`uploadState`,`deleteTime`,`isSelected`,`isPlaying`,`isPaused`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        } else {
            return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
        }
    }

    @Override
    public final void e(final g_2 statement, final Object item) {
        if (variant == 0) {
            // item must match variant: anything but a RecordingItem here, or anything but an o_2
            // below, throws ClassCastException.
            RecordingItem recording = (RecordingItem) item;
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
            statement.v0(13, recording.isSelected ? 1L : 0L);
            statement.v0(14, recording.isPlaying ? 1L : 0L);
            statement.v0(15, recording.isPaused ? 1L : 0L);
        } else {
            o_2 workName = (o_2) item;
            String checkName = workName.a;
            // Only the first WorkName value may be null, and it is bound through F0 instead of m0.
            if (checkName == null) {
                statement.F0(1);
            } else {
                statement.m0(1, checkName);
            }
            statement.m0(2, workName.b);
        }
    }
}
