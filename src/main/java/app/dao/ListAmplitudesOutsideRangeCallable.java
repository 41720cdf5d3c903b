/*
 * Reads the rows of a caller-supplied Room query into a list of AmplitudeSample, with the same
 * column mapping as ListAmplitudesInRangeCallable; the query alone decides which samples come
 * back. Booleans here start false and are switched on, rather than assigned once per branch, which
 * gives the same result for every row.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import entities.AmplitudeSample;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ListAmplitudesOutsideRangeCallable implements Callable<List<AmplitudeSample>> {
    public final RoomSQLiteQuery query;

    public final RecordingDaoImpl dao;


    public ListAmplitudesOutsideRangeCallable(RecordingDaoImpl recordingDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<AmplitudeSample> call() throws Exception {
        // The query runs on the DAO's database with no cursor copy and no cancellation signal.
        final Cursor queryResult = DBUtil.query(dao.database, query, false, null);
        try {
            // Indices are resolved by name once, ahead of the loop; a column the query does not
            // return makes this throw before the list is made.
            final int durationColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "duration");
            final int amplitudeColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "amplitude");
            final int isMarkedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isMarked");
            final int markTextColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "markText");
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "id");
            final int isUpdatedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isUpdated");
            // Pre-sized from getCount(), so an empty result gives an empty list.
            final List<AmplitudeSample> finalList = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {
                final long durationValue = queryResult.getLong(durationColumnIndex);
                final float amplitudeValue = queryResult.getFloat(amplitudeColumnIndex);
                boolean isMarkedValue = false;
                // Nonzero reads as true, and MyAmplitudesInsertAdapter stores only 1 or 0.
                if (queryResult.getInt(isMarkedColumnIndex) != 0) {
                    isMarkedValue = true;
                }
                String markTextValue = null;
                // The isNull check keeps a NULL markText as null, matching the bindNull branch in
                // MyAmplitudesInsertAdapter.
                if (!queryResult.isNull(markTextColumnIndex)) {
                    markTextValue = queryResult.getString(markTextColumnIndex);
                }
                // id is read without an isNull check, unlike markText.
                final String idValue = queryResult.getString(idColumnIndex);
                boolean isUpdatedValue = false;
                // isUpdated uses the same nonzero rule.
                if (queryResult.getInt(isUpdatedColumnIndex) != 0) {
                    isUpdatedValue = true;
                }
                // Samples are appended in cursor order, e.g. rows at durations 100, 200 and 300
                // give a list in that order.
                finalList.add(new AmplitudeSample(durationValue, amplitudeValue, isMarkedValue, markTextValue, idValue, isUpdatedValue));
            }
            return finalList;
        } finally {
            // Closing the cursor comes first, then release() gives the query back, whether the
            // loop finished or threw.
            queryResult.close();
            query.release();
        }
    }
}
