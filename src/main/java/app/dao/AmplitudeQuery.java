/*
 * Reads the one MyAmplitudes row that RecordingDaoImpl.getAmplitude selects by recording id and
 * exact duration, and turns it into an AmplitudeSample, or null when no row matches.
 * CoroutinesRoom runs call once, away from the caller's thread. The method opens a cursor on the
 * DAO's database and maps the first row by column name. Its finally block closes the cursor and
 * releases the pooled statement, so an instance cannot be run a second time.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import entities.AmplitudeSample;

import java.util.concurrent.Callable;

public final class AmplitudeQuery implements Callable {
    public final RecordingDaoImpl dao;

    public AmplitudeQuery(RecordingDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final RoomSQLiteQuery statement;

    @Override
    public final Object call() throws Exception {
        // The false argument tells DBUtil not to copy the cursor into memory first, and the null
        // runs the query without a cancellation signal.
        Cursor _cursor = DBUtil.query(dao.database, statement, false, null);

        AmplitudeSample _result;

        try {
            // Columns are looked up by name, so the table's column order does not matter. A
            // missing column throws here, before any row is read.
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            int _cursorIndexOfAmplitude = CursorUtil.getColumnIndexOrThrow(_cursor, "amplitude");
            int _cursorIndexOfIsMarked = CursorUtil.getColumnIndexOrThrow(_cursor, "isMarked");
            int _cursorIndexOfMarkText = CursorUtil.getColumnIndexOrThrow(_cursor, "markText");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIsUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "isUpdated");
            // Only the first row is used, so any other rows with the same id and duration are
            // ignored.
            if (_cursor.moveToFirst()) {
                long _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                float _tmpAmplitude = _cursor.getFloat(_cursorIndexOfAmplitude);
                // SQLite has no boolean type, so the flag is stored as an integer. Any non-zero
                // value reads as true: 1 or 5 give true, and 0 gives false.
                boolean _tmpIsMarked = _cursor.getInt(_cursorIndexOfIsMarked) != 0;
                String _tmpMarkText;
                // markText is the only column checked for NULL before it is read, so it is the
                // only field that can come back null here.
                if (_cursor.isNull(_cursorIndexOfMarkText)) {
                    _tmpMarkText = null;
                } else {
                    _tmpMarkText = _cursor.getString(_cursorIndexOfMarkText);
                }

                String _tmpId = _cursor.getString(_cursorIndexOfId);
                boolean _tmpIsUpdated = _cursor.getInt(_cursorIndexOfIsUpdated) != 0;
                _result = new AmplitudeSample(
                        _tmpDuration,
                        _tmpAmplitude,
                        _tmpIsMarked,
                        _tmpMarkText,
                        _tmpId,
                        _tmpIsUpdated
                );
            } else {
                _result = null;
            }

            return _result;
        } finally {
            _cursor.close();
            // Releasing returns the statement to Room's shared pool, so this callable must not
            // touch it again.
            statement.release();
        }

    }
}
