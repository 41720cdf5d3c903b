/*
 * Runs a Room query supplied by the caller and turns each result row into an AmplitudeSample.
 * Which rows come back is decided wholly by that query; call() only maps columns by name, the same
 * way ListAmplitudesOutsideRangeCallable does. The cursor and the query are both handed back in
 * the finally, whether the list is built or a read throws.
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

public final class ListAmplitudesInRangeCallable implements Callable<List<AmplitudeSample>> {

    public final RecordingDaoImpl dao;
    public final RoomSQLiteQuery query;

    public ListAmplitudesInRangeCallable(RecordingDaoImpl recordingDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<AmplitudeSample> call() throws Exception {
        // Passing false and null asks DBUtil for no cursor copy and no cancellation signal, so
        // rows are read straight from the returned cursor.
        final Cursor queryResult = DBUtil.query(dao.database, query, false, null);
        try {
            // Each index is found once before the loop, so the query's column order does not
            // matter; an absent column throws here, before any row is read.
            final int durationColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "duration");
            final int amplitudeColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "amplitude");
            final int isMarkedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isMarked");
            final int markTextColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "markText");
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "id");
            final int isUpdatedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isUpdated");
            // Sized from getCount(), so an empty result yields an empty list.
            final List<AmplitudeSample> finalList = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {

                // These are declared final without a value, so every branch below must assign each
                // one exactly once per row or the code will not compile.
                final boolean isMarkedValue;
                final String markTextValue;
                final boolean isUpdatedValue;


                // Example: a row with duration 1200, amplitude 0.5, isMarked 0, markText NULL and
                // isUpdated 1 becomes a sample with those two numbers, false, null and true.
                final long durationValue = queryResult.getLong(durationColumnIndex);
                final float amplitudeValue = queryResult.getFloat(amplitudeColumnIndex);
                // Any nonzero value is true, so 1 and 2 both mark the sample.
                if (queryResult.getInt(isMarkedColumnIndex) != 0) {
                    isMarkedValue = true;
                } else {
                    isMarkedValue = false;
                }
                // A NULL markText stays null; only a present value is read with getString.
                if (queryResult.isNull(markTextColumnIndex)) {
                    markTextValue = null;
                } else {
                    markTextValue = queryResult.getString(markTextColumnIndex);
                }
                final String idValue = queryResult.getString(idColumnIndex);
                if (queryResult.getInt(isUpdatedColumnIndex) != 0) {
                    isUpdatedValue = true;
                } else {
                    isUpdatedValue = false;
                }
                // Each row makes a new sample appended in cursor order, so the list keeps the
                // query's row order.
                finalList.add(new AmplitudeSample(durationValue, amplitudeValue, isMarkedValue, markTextValue, idValue, isUpdatedValue));
            }
            return finalList;
        } finally {
            // The cursor is closed before the query is released, on success and on any throw
            // alike.
            queryResult.close();
            query.release();
        }
    }
}
