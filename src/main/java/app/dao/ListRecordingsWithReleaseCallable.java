/*
 * Runs a prepared Room query once and maps every row to a MyRecording, returning the recordings in
 * cursor order. Column for column, the mapping matches ListRecordingsCallable. The difference is
 * the finally block, which closes the cursor and also releases the query. The callable is
 * therefore single-use and leaves nothing to clean up later.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.example.voicerecorder.models.MyRecording;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ListRecordingsWithReleaseCallable implements Callable<List<MyRecording>> {
    public final RoomSQLiteQuery query;

    public final RecordingDaoImpl dao;


    public ListRecordingsWithReleaseCallable(RecordingDaoImpl recordingDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<MyRecording> call() throws Exception {
        // The false argument tells DBUtil not to copy the cursor first, and the null cancellation
        // signal means the read cannot be cancelled.
        Cursor queryResult = DBUtil.query(dao.database, query, false, null);
        try {
            // Each name must be present in the result, or getColumnIndexOrThrow throws
            // IllegalArgumentException and the finally block then cleans up.
            int idColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "id");
            int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "name");
            int tagColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "tag");
            int pathColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "filePath");
            int ampsPathColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "ampsPath");
            int durationColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "duration");
            int sizeTextColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "size");
            int formatTextColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "format");
            int lastModifiedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "lastModified");
            int audioTrackColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "AudioTrack");
            int bitrateColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "Bitrate");
            int samplingRateColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "samplingRate");
            int isSelectedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isSelected");
            int uploadStateColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "uploadState");
            // getCount() presizes the list, and zero rows give an empty list.
            List<MyRecording> finalList = new ArrayList<>(queryResult.getCount());
            // A fresh cursor sits before the first row, so the first moveToNext() lands on row 0,
            // and the loop ends once it returns false after the last row.
            while (queryResult.moveToNext()) {
                String idValue = queryResult.getString(idColumnIndex);
                String nameValue = queryResult.getString(nameColumnIndex);
                String tagValue = queryResult.getString(tagColumnIndex);
                String pathValue = queryResult.getString(pathColumnIndex);
                String ampsPathValue = queryResult.getString(ampsPathColumnIndex);
                long durationValue = queryResult.getLong(durationColumnIndex);
                long sizeValue = queryResult.getLong(sizeTextColumnIndex);
                String formatValue = queryResult.getString(formatTextColumnIndex);
                long lastModifiedValue = queryResult.getLong(lastModifiedColumnIndex);
                int audioTrackValue = queryResult.getInt(audioTrackColumnIndex);
                int bitrateValue = queryResult.getInt(bitrateColumnIndex);
                int samplingRateValue = queryResult.getInt(samplingRateColumnIndex);
                boolean isSelectedValue = false;

                // The flag is stored as an integer: 0 gives false and any other value gives true.
                if (queryResult.getInt(isSelectedColumnIndex) != 0) {
                    isSelectedValue = true;
                }
                int uploadStateValue = queryResult.getInt(uploadStateColumnIndex);
                finalList.add(new MyRecording(idValue, nameValue, tagValue, pathValue, ampsPathValue, durationValue, sizeValue, formatValue, lastModifiedValue, audioTrackValue, bitrateValue, samplingRateValue, isSelectedValue, uploadStateValue));
            }
            return finalList;
        } finally {
            queryResult.close();
            // release() returns the query to Room's pool, so call() must not run again on this
            // instance.
            query.release();
        }
    }


}
