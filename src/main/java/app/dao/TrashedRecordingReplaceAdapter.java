/*
 * Writes a RecordingItem into the TrashedRecording table through Room's insertion adapter.
 * createQuery() supplies the SQL, and bind() fills its fifteen placeholders for each item
 * inserted.
 */
package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import entities.RecordingItem;

public final class TrashedRecordingReplaceAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // OR REPLACE deletes any stored row whose key conflicts with the new one and then inserts
        // the new row. Inserting an item whose key matches a stored row therefore overwrites that
        // row instead of failing.
        return "INSERT OR REPLACE INTO `TrashedRecording` (`id`,`name`,`tag`,`filePath`,`format`,`duration`,`size`,`AudioTrack`,`Bitrate`,`samplingRate`,`uploadState`,`deleteTime`,`isSelected`,`isPlaying`,`isPaused`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {

        // An item that is not a RecordingItem throws ClassCastException here, before anything is
        // bound.
        RecordingItem recording = (RecordingItem) item;
        // Positions 1 to 15 follow the column list in createQuery() one for one.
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
        // SQLite has no boolean type, so each flag is stored as 1 for true or 0 for false.
        statement.bindLong(13, recording.isSelected ? 1L : 0L);
        statement.bindLong(14, recording.isPlaying ? 1L : 0L);
        statement.bindLong(15, recording.isPaused ? 1L : 0L);
    }

    public TrashedRecordingReplaceAdapter(final RoomDatabase roomDatabase) {
        super(roomDatabase);

    }
}
