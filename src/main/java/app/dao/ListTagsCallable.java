package app.dao;

import android.database.Cursor;

import I1.s_2;
import K1.a_2;
import K1.b_2;
import com.example.voicerecorder.models.TagModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ListTagsCallable implements Callable<List<TagModel>> {
    public final s_2 query;


    public final RecordingDaoImpl database;

    public ListTagsCallable(RecordingDaoImpl recordingDaoImpl, s_2 roomSQLiteQuery) {
        this.database = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<TagModel> call() throws Exception {
        final Cursor queryResult = b_2.b(database.database, query, false);
        try {
            final int idColumnIndex = a_2.b(queryResult, "id");
            final int nameColumnIndex = a_2.b(queryResult, "name");
            // Pre-sized from getCount(), so no rows gives an empty list.
            final List<TagModel> finalList = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {
                int tagId = queryResult.getInt(idColumnIndex);
                String tagName = queryResult.getString(nameColumnIndex);
                finalList.add(new TagModel(tagId, tagName));
            }
            return finalList;
        } finally {
            queryResult.close();
        }
    }

    // The query is released only when this callable is garbage collected.
    @Override
    public final void finalize() {
        query.release();
    }
}
