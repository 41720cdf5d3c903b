/*
 * Runs a prepared Room query and maps each row's id and name columns to a TagModel, returning the
 * tags in cursor order. The cursor is closed after each call(), while the query stays open for
 * further calls and is released only by finalize().
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.example.voicerecorder.models.TagModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ListTagsCallable implements Callable<List<TagModel>> {
    public final RoomSQLiteQuery query;


    public final RecordingDaoImpl dao;

    public ListTagsCallable(RecordingDaoImpl recordingDaoImpl, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<TagModel> call() throws Exception {
        final Cursor queryResult = DBUtil.query(dao.database, query, false, null);
        try {
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "id");
            final int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(queryResult, "name");
            // An empty result yields an empty list, not null.
            final List<TagModel> finalList = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {
                int tagId = queryResult.getInt(idColumnIndex);
                String tagName = queryResult.getString(nameColumnIndex);
                finalList.add(new TagModel(tagId, tagName));
            }
            return finalList;
        } finally {
            // The query is left unreleased, so the same callable can run call() again with the
            // same arguments.
            queryResult.close();
        }
    }

    // The query is released only when this callable is garbage collected.
    @Override
    public final void finalize() {
        query.release();
    }
}
