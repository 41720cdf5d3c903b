/*
 * Reads every row of getTrashedRecordings's query into RecordingItem objects, keeping the SQL's
 * newest-deleteTime-first order. CoroutinesRoom runs call once. Column indexes are resolved by
 * name before the loop, and each row becomes one item. The finally block closes the cursor and
 * releases the statement, so the instance is spent after one run, and an empty table gives an
 * empty list.
 */
package app.dao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import entities.RecordingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TrashedRecordingsQuery implements Callable {
    public final RecordingDaoImpl dao;

    public TrashedRecordingsQuery(RecordingDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final RoomSQLiteQuery statement;

    @Override
    public final Object call() throws Exception {
        Cursor _cursor = DBUtil.query(dao.database, statement, false, null);

        List _result;
        try {
            // Fifteen columns are looked up, and a missing one throws before any item is built, so
            // the schema and this mapping must change together.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            int _cursorIndexOfFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "format");
            int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            int _cursorIndexOfAudioTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "AudioTrack");
            int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "Bitrate");
            int _cursorIndexOfSamplingRate = CursorUtil.getColumnIndexOrThrow(_cursor, "samplingRate");
            int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            int _cursorIndexOfDeleteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteTime");
            int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
            int _cursorIndexOfIsPlaying = CursorUtil.getColumnIndexOrThrow(_cursor, "isPlaying");
            int _cursorIndexOfIsPaused = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaused");
            // Capacity equals the row count, so the list never reallocates.
            ArrayList<RecordingItem> _tmpResult =
                    new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                // Twelve values are passed by position, and format comes before duration here,
                // unlike the MyRecording order. Size and duration are both long, so swapping them
                // would still compile.
                RecordingItem _item = new RecordingItem(
                        _cursor.getString(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfTag),
                        _cursor.getString(_cursorIndexOfFilePath),
                        _cursor.getString(_cursorIndexOfFormat),
                        _cursor.getLong(_cursorIndexOfDuration),
                        _cursor.getLong(_cursorIndexOfSize),
                        _cursor.getInt(_cursorIndexOfAudioTrack),
                        _cursor.getInt(_cursorIndexOfBitrate),
                        _cursor.getInt(_cursorIndexOfSamplingRate),
                        _cursor.getInt(_cursorIndexOfUploadState),
                        _cursor.getLong(_cursorIndexOfDeleteTime)
                );
                // The three flags are set after construction, since this constructor call does not
                // take them. Each stored integer reads as true when non-zero, so a row saved with
                // isPlaying 1 comes back with isPlaying true.
                _item.isSelected = _cursor.getInt(_cursorIndexOfIsSelected) != 0;
                _item.isPlaying = _cursor.getInt(_cursorIndexOfIsPlaying) != 0;
                _item.isPaused = _cursor.getInt(_cursorIndexOfIsPaused) != 0;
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
