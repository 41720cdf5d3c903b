package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import entities.RecordingItem;
import androidx.work.impl.model.WorkName;

public final class TrashedRecordingOrWorkNameInsertAdapter extends EntityInsertionAdapter {

    // 0 inserts into TrashedRecording, any other value into WorkName.
    public final int variant;

    public TrashedRecordingOrWorkNameInsertAdapter(final RoomDatabase roomDatabase, final int variant) {
        super(roomDatabase);
        this.variant = variant;

    }

    @Override
    public final String createQuery() {
        // createQuery() and bind() branch on the same variant test, which keeps the SQL and the binding code in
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
    public final void bind(final SupportSQLiteStatement statement, final Object item) {
        if (variant == 0) {
            // item must match variant: anything but a RecordingItem here, or anything but an WorkName
            // below, throws ClassCastException.
            RecordingItem recording = (RecordingItem) item;
            statement.bindString(1, recording.id);
            statement.bindString(2, recording.name);
            statement.bindString(3, recording.tag);
            statement.bindString(4, recording.filePath);
            statement.bindString(5, recording.format);
            statement.bindLong(6, recording.duration);
            statement.bindLong(7, recording.size);
            statement.bindLong(8, recording.audioTrack);
            statement.bindLong(9, recording.bitrate);
            statement.bindLong(10, recording.samplingRate);
            statement.bindLong(11, recording.uploadState);
            statement.bindLong(12, recording.deleteTime);
            statement.bindLong(13, recording.isSelected ? 1L : 0L);
            statement.bindLong(14, recording.isPlaying ? 1L : 0L);
            statement.bindLong(15, recording.isPaused ? 1L : 0L);
        } else {
            WorkName workName = (WorkName) item;
            String checkName = workName.getName();
            // Only the first WorkName value may be null, and it is bound through bindNull instead of bindString.
            if (checkName == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, checkName);
            }
            statement.bindString(2, workName.getWorkSpecId());
        }
    }
}
