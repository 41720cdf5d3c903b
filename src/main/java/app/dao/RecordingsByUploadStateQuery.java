/*
 * Turns every row of getRecordingsByUploadState's query into a MyRecording and returns them as a
 * list, which is empty when no row matches. CoroutinesRoom runs call once. Column indexes are
 * resolved by name first, then rows are read in cursor order. The finally block closes the cursor
 * and releases the statement, so the same instance cannot run again.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import com.example.voicerecorder.models.MyRecording;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecordingsByUploadStateQuery implements Callable {
    public final RecordingDaoImpl dao;

    public RecordingsByUploadStateQuery(RecordingDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final RoomSQLiteQuery statement;

    @Override
    public final Object call() throws Exception {
        Cursor _cursor = DBUtil.query(dao.database, statement, false, null);

        List _result;
        try {
            // Resolving the indexes once before the loop means each row costs only positional
            // reads. A renamed or dropped column throws here rather than mapping the wrong data.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            int _cursorIndexOfAmpsPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ampsPath");
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
            int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModified");
            int _cursorIndexOfAudioTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "AudioTrack");
            int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "Bitrate");
            int _cursorIndexOfSamplingRate = CursorUtil.getColumnIndexOrThrow(_cursor, "samplingRate");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            ArrayList<MyRecording> _tmpResult =
                    new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                // Arguments are positional, in the same order as RecordingUpdater's SET list.
                // Swapping two values of the same type, such as size and duration, would still
                // compile and silently mix them up. isSelected is stored as an integer, and any
                // non-zero value reads as true.
                MyRecording _item = new MyRecording(
                        _cursor.getString(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfTag),
                        _cursor.getString(_cursorIndexOfFilePath),
                        _cursor.getString(_cursorIndexOfAmpsPath),
                        _cursor.getLong(_cursorIndexOfDuration),
                        _cursor.getLong(_cursorIndexOfSize),
                        _cursor.getString(_cursorIndexOfFormat),
                        _cursor.getLong(_cursorIndexOfLastModified),
                        _cursor.getInt(_cursorIndexOfAudioTrack),
                        _cursor.getInt(_cursorIndexOfBitrate),
                        _cursor.getInt(_cursorIndexOfSamplingRate),
                        _cursor.getInt(_cursorIndexOfSelected) != 0,
                        _cursor.getInt(_cursorIndexOfUploadState)
                );
                // Rows keep the cursor's order, but the SQL has no ORDER BY, so that order is not
                // guaranteed.
                _tmpResult.add(_item);
            }

            _result = _tmpResult;
        } finally {
            _cursor.close();
            statement.release();
        }

        return _result;
    }
}
