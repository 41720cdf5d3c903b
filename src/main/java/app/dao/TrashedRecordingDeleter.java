/*
 * Deletes the TrashedRecording row for each given RecordingItem by its id only. Room's adapter
 * binds and runs the statement once per item, and an id with no row changes nothing.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import entities.RecordingItem;

public final class TrashedRecordingDeleter extends EntityDeletionOrUpdateAdapter {
    public TrashedRecordingDeleter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `TrashedRecording` WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        RecordingItem item = (RecordingItem) obj;
        String id = item.id;
        statement.bindString(1, id);
    }
}
