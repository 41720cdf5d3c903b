/*
 * Reads the single value of getMaxDuration's MAX(duration) query as a Long, then closes the cursor
 * and releases the statement, so each instance runs once.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import android.database.Cursor;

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
        Cursor cursor = DBUtil.query(dao.database, statement, false, null);

        try {
            Long maxDuration;
            // MAX over no rows still returns one row holding NULL, and the isNull check maps that
            // to null. For samples at 0, 100 and 250 the result is 250.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                maxDuration = cursor.getLong(0);
            } else {
                maxDuration = null;
            }

            return maxDuration;
        } finally {
            cursor.close();
            statement.release();
        }

    }
}
