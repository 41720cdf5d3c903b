/*
 * Collects the first column of every row into a list of strings for the LiveData that
 * RecordingDaoImpl.observeRecordingNames builds. Unlike the one-shot queries, call closes only its
 * cursor and keeps the statement. The invalidation tracker runs this same callable again each time
 * MyRecording changes.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class NameListQuery implements Callable {
    public final RecordingDaoImpl dao;

    public NameListQuery(RecordingDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final RoomSQLiteQuery statement;

    // The query is re-run on every change, so it is only released once this callable is collected.
    @Override
    public final void finalize() {
        statement.release();
    }

    @Override
    public final Object call() throws Exception {
        Cursor _cursor = DBUtil.query(dao.database, statement, false, null);

        List _result;
        try {
            // The list is sized to the row count, so it does not grow while it fills.
            ArrayList<String> _tmpResult =
                    new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                String _item = _cursor.getString(0);
                _tmpResult.add(_item);
            }

            _result = _tmpResult;
        } finally {
            _cursor.close();
        }

        return _result;
    }
}
