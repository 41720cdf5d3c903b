package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.example.voicerecorder.databases.RecorderDatabase_Impl;

import java.util.concurrent.Callable;

public final class MaxDurationQuery implements Callable {
    public final RecordingDaoImpl dao;

    public MaxDurationQuery(RecordingDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final RoomSQLiteQuery statement;

    @Override
    public final Object call() throws Exception {
        RecordingDaoImpl owner = this.dao;
        RecorderDatabase_Impl database = owner.database;
        RoomSQLiteQuery query = this.statement;
        Cursor cursor = DBUtil.query(
                database,
                query, false, null);

        Long _result;

        // MAX over no matching rows still gives one row holding NULL, so the isNull check is what
        // yields null for a recording with no samples; moveToFirst covers an empty cursor.
        try {
            Long maxDuration;
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                maxDuration = cursor.getLong(0);
            } else {
                maxDuration = null;
            }

            _result = maxDuration;

            return _result;
        } finally {
            // The cursor is closed and the statement released in finally, so both happen even if
            // reading throws.
            cursor.close();
            query = this.statement;
            query.release();
        }

    }
}
