package app.dao;

import android.database.Cursor;

import I1.s_2;
import K1.a_2;
import K1.b_2;
import entities.AmplitudeSample;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ListAmplitudesAltCallable implements Callable<List<AmplitudeSample>> {
    public final s_2 query;

    public final RecordingDaoImpl database;


    public ListAmplitudesAltCallable(RecordingDaoImpl recordingDaoImpl, s_2 roomSQLiteQuery) {
        this.database = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<AmplitudeSample> call() throws Exception {
        final Cursor queryResult = b_2.b(database.database, query, false);
        try {
            final int durationColumnIndex = a_2.b(queryResult, "duration");
            final int amplitudeColumnIndex = a_2.b(queryResult, "amplitude");
            final int isMarkedColumnIndex = a_2.b(queryResult, "isMarked");
            final int markTextColumnIndex = a_2.b(queryResult, "markText");
            final int idColumnIndex = a_2.b(queryResult, "id");
            final int isUpdatedColumnIndex = a_2.b(queryResult, "isUpdated");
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
                final boolean isMarked = isMarkedValue;
                String markTextValue = null;
                // The isNull check keeps a NULL markText as null, matching the F0 branch in
                // MyAmplitudesInsertAdapter.
                if (!queryResult.isNull(markTextColumnIndex)) {
                    markTextValue = queryResult.getString(markTextColumnIndex);
                }
                final String idValue = queryResult.getString(idColumnIndex);
                boolean isUpdatedValue = false;
                // isUpdated uses the same nonzero rule.
                if (queryResult.getInt(isUpdatedColumnIndex) != 0) {
                    isUpdatedValue = true;
                }
                finalList.add(new AmplitudeSample(durationValue, amplitudeValue, isMarked, markTextValue, idValue, isUpdatedValue));
            }
            return finalList;
        } finally {
            queryResult.close();
            query.release();
        }
    }
}
