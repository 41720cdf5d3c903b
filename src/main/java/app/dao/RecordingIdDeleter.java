/*
 * Holds a reusable DELETE of one MyRecording row by id. The user must bind the id to placeholder 1
 * before executing it and release the statement afterwards.
 */
package app.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class RecordingIdDeleter extends SharedSQLiteStatement {
    public RecordingIdDeleter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM MyRecording WHERE id=?";
    }
}
