/*
 * Deletes the MyRecording row of each given MyRecording, matching on its id alone. Room's adapter
 * binds and runs the statement once per entity and adds up the changed rows.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.voicerecorder.models.MyRecording;

public final class RecordingDeleter extends EntityDeletionOrUpdateAdapter {
    public RecordingDeleter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `MyRecording` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        MyRecording recording = (MyRecording) obj;
        String id = recording.getId();
        statement.bindString(1, id);
    }
}
