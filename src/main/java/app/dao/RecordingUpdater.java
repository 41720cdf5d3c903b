/*
 * Overwrites every column of the MyRecording row whose id matches the given recording, on Room's
 * entity update path. With OR ABORT, a constraint violation fails this statement, while earlier
 * changes in the same transaction stay.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.voicerecorder.models.MyRecording;

public final class RecordingUpdater extends EntityDeletionOrUpdateAdapter {
    public RecordingUpdater(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `MyRecording` SET `id` = ?,`name` = ?,`tag` = ?,`filePath` = ?,`ampsPath` = ?,`duration` = ?,`size` = ?,`format` = ?,`lastModified` = ?,`AudioTrack` = ?,`Bitrate` = ?,`samplingRate` = ?,`isSelected` = ?,`uploadState` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        MyRecording recording = (MyRecording) obj;
        String id = recording.getId();
        // Positions 1 to 14 follow the SET list in order, so a new column needs its bind inserted
        // at the matching position, and 15 is the WHERE id. A recording with id r1 rewrites r1's
        // row, and its id column is set to r1 again.
        statement.bindString(1, id);
        statement.bindString(2, recording.getName());
        statement.bindString(3, recording.getTag());
        statement.bindString(4, recording.getFilePath());
        statement.bindString(5, recording.getAmpsPath());
        statement.bindLong(6, recording.getDuration());
        statement.bindLong(7, recording.getSize());
        statement.bindString(8, recording.getFormat());
        statement.bindLong(9, recording.getLastModified());
        statement.bindLong(10, recording.getAudioTrack());
        statement.bindLong(11, recording.getBitrate());
        statement.bindLong(12, recording.getSamplingRate());
        statement.bindLong(13, (long) (recording.isSelected() ? 1 : 0));
        statement.bindLong(14, recording.getUploadState());
        id = recording.getId();
        statement.bindString(15, id);
    }
}
