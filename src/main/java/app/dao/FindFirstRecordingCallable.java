/*
 * Runs a prepared Room query and maps only the first row of its result to a MyRecording, or
 * returns null when the result is empty. The owning DAO supplies the database, and the constructor
 * supplies the query. call() opens a cursor and resolves the fourteen column indices by name. It
 * then reads the first row and, in a finally block, closes the cursor and releases the query.
 * Because the query is released on every exit, each instance is good for a single call().
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.example.voicerecorder.models.MyRecording;

import java.util.concurrent.Callable;

public final class FindFirstRecordingCallable implements Callable<MyRecording> {
    public final RoomSQLiteQuery query;

    public final RecordingDaoImpl dao;

    public FindFirstRecordingCallable(RecordingDaoImpl recordingDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final MyRecording call() throws Exception {
        // The false argument tells DBUtil not to copy the cursor into memory first, and the null
        // cancellation signal means this read cannot be cancelled from here.
        Cursor queryResult = DBUtil.query(dao.database, query, false, null);
        try {
            // Each lookup throws IllegalArgumentException if the result lacks that column, so the
            // query must select all fourteen names. The finally block still runs in that case.
            int idColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "id");
            int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "name");
            int tagColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "tag");
            int pathColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "filePath");
            int ampsPathColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "ampsPath");
            int durationColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "duration");
            int sizeColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "size");
            int formatColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "format");
            int lastModifiedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "lastModified");
            int audioTrackColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "AudioTrack");
            int bitrateColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "Bitrate");
            int samplingRateColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "samplingRate");
            int isSelectedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isSelected");
            int uploadStateColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "uploadState");
            MyRecording nextRecording = null;
            // moveToFirst() returns false on an empty result, which leaves nextRecording null. Any
            // rows after the first are never read.
            if (queryResult.moveToFirst()) {
                String idValue = queryResult.getString(idColumnIndex);
                String nameValue = queryResult.getString(nameColumnIndex);
                String tagValue = queryResult.getString(tagColumnIndex);
                String pathValue = queryResult.getString(pathColumnIndex);
                String ampsPathValue = queryResult.getString(ampsPathColumnIndex);
                long durationValue = queryResult.getLong(durationColumnIndex);
                long sizeValue = queryResult.getLong(sizeColumnIndex);
                String formatValue = queryResult.getString(formatColumnIndex);
                long lastModifiedValue = queryResult.getLong(lastModifiedColumnIndex);
                int audioTrackValue = queryResult.getInt(audioTrackColumnIndex);
                int bitrateValue = queryResult.getInt(bitrateColumnIndex);
                int samplingRateValue = queryResult.getInt(samplingRateColumnIndex);

                // SQLite has no boolean type, so the flag comes back as an integer: 0 gives false,
                // and any other value, such as 1 or 2, gives true.
                boolean isSelectedValue = queryResult.getInt(isSelectedColumnIndex) != 0;
                int uploadStateValue = queryResult.getInt(uploadStateColumnIndex);
                nextRecording = new MyRecording(idValue, nameValue, tagValue, pathValue, ampsPathValue, durationValue, sizeValue, formatValue, lastModifiedValue, audioTrackValue, bitrateValue, samplingRateValue, isSelectedValue, uploadStateValue);
            }
            return nextRecording;
        } finally {
            queryResult.close();
            // release() returns the query to Room's shared pool, so this callable must not be
            // called again afterward.
            query.release();
        }
    }


}
