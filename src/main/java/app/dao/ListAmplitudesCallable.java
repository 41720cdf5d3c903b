/*
 * Runs a prepared Room query and turns every row into an AmplitudeSample, returning the samples in
 * cursor order. Column indices are resolved once by name, and each row is then read through them.
 * The cursor is closed and the query released in a finally block, so each instance runs only once.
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

public final class ListAmplitudesCallable implements Callable<List<AmplitudeSample>> {
    public final RoomSQLiteQuery query;
    public final RecordingDaoImpl dao;

    public ListAmplitudesCallable(RecordingDaoImpl recordingDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<AmplitudeSample> call() throws Exception {
        final Cursor queryResult = DBUtil.query(dao.database, query, false, null);
        try {
            final int durationColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "duration");
            final int amplitudeColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "amplitude");
            final int isMarkedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isMarked");
            final int markTextColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "markText");
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "id");
            final int isUpdatedColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "isUpdated");
            // getCount() presizes the list so it does not regrow. Zero rows yield an empty list,
            // never null.
            final List<AmplitudeSample> finalList = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {
                final long durationValue = queryResult.getLong(durationColumnIndex);
                final float amplitudeValue = queryResult.getFloat(amplitudeColumnIndex);
                // The integer flag maps to a boolean: zero gives false and any nonzero value gives
                // true. isUpdated below follows the same rule.
                boolean isMarkedValue = false;
                if (queryResult.getInt(isMarkedColumnIndex) != 0) {
                    isMarkedValue = true;
                }
                String markTextValue = null;

                // markText is the only column checked for SQL NULL, so a NULL there leaves
                // markTextValue null and getString is not called.
                if (!queryResult.isNull(markTextColumnIndex)) {
                    markTextValue = queryResult.getString(markTextColumnIndex);
                }
                final String idValue = queryResult.getString(idColumnIndex);
                boolean isUpdatedValue = false;
                if (queryResult.getInt(isUpdatedColumnIndex) != 0) {
                    isUpdatedValue = true;
                }
                finalList.add(new AmplitudeSample(durationValue, amplitudeValue, isMarkedValue, markTextValue, idValue, isUpdatedValue));
            }
            return finalList;
        } finally {
            queryResult.close();
            // The release also runs when a column lookup throws, so the query is not left held on
            // failure.
            query.release();
        }
    }
}
