package app.dao;

import android.database.Cursor;

import com.example.voicerecorder.databases.RecorderDatabase_Impl;

import entities.AmplitudeSample;

import java.util.concurrent.Callable;

public final class AmplitudeQuery implements Callable {
    public final RecordingDaoImpl dao;

    public AmplitudeQuery(RecordingDaoImpl dao, I1.s_2 roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final I1.s_2 statement;

    @Override
    public final Object call() throws Exception {
        RecordingDaoImpl owner = this.dao;
        RecorderDatabase_Impl database = owner.database;
        I1.s_2 query = this.statement;
        Cursor _cursor = K1.b_2.b(
                database,
                query,
                false
        );

        AmplitudeSample _result;

        // Indexes are found by column name, so the column order of SELECT * does not matter, but
        // each name must match the table column exactly.
        try {
            int _cursorIndexOfDuration = K1.a_2.b(_cursor, "duration");
            int _cursorIndexOfAmplitude = K1.a_2.b(_cursor, "amplitude");
            int _cursorIndexOfIsMarked = K1.a_2.b(_cursor, "isMarked");
            int _cursorIndexOfMarkText = K1.a_2.b(_cursor, "markText");
            int _cursorIndexOfId = K1.a_2.b(_cursor, "id");
            int _cursorIndexOfIsUpdated = K1.a_2.b(_cursor, "isUpdated");
            // Only the first row is read; with no matching row the result is null.
            if (_cursor.moveToFirst()) {
                long _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                float _tmpAmplitude = _cursor.getFloat(_cursorIndexOfAmplitude);
                // Any nonzero stored value reads as true, here and for isUpdated.
                boolean _tmpIsMarked = _cursor.getInt(_cursorIndexOfIsMarked) != 0;
                String _tmpMarkText;
                // A NULL markText stays null instead of being read as a string.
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
            // The statement is released after one run, so this callable is single-use; finally
            // covers a throw while reading.
            _cursor.close();
            query = this.statement;
            query.release();
        }

    }
}
