package app.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class NameListQuery implements Callable {
    public final RecordingDaoImpl dao;

    public NameListQuery(RecordingDaoImpl dao, I1.s_2 roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final I1.s_2 statement;

    // The query is re-run on every change, so it is only released once this callable is collected.
    @Override
    public final void finalize() {
        I1.s_2 query = this.statement;
        query.release();
    }

    /**
     * Only the cursor is closed here; the statement stays unreleased so this callable can run
     * again.
     */
    @Override
    public final Object call() throws Exception {
        RecordingDaoImpl owner = this.dao;
        Cursor _cursor = K1.b_2.b(
                owner.database,
                this.statement,
                false
        );

        List _result;
        try {
            // The list is sized to the row count up front; no rows gives an empty list, never
            // null.
            ArrayList<String> _tmpResult =
                    new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                // Column 0 is the only column of SELECT name.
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
