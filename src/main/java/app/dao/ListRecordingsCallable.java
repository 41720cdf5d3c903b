package app.dao;

import android.database.Cursor;

import I1.s_2;
import K1.a_2;
import K1.b_2;
import com.example.voicerecorder.models.MyRecording;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ListRecordingsCallable implements Callable<List<MyRecording>> {
    public final s_2 query;

    public final RecordingDaoImpl database;


    public ListRecordingsCallable(RecordingDaoImpl recordingDaoImpl, s_2 roomSQLiteQuery) {
        this.database = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final List<MyRecording> call() throws Exception {
        Cursor queryResult = b_2.b(database.database, query, false);
        try {
            int idColumnIndex = a_2.b(queryResult, "id");
            int nameColumnIndex = a_2.b(queryResult, "name");
            int tagColumnIndex = a_2.b(queryResult, "tag");
            int pathColumnIndex = a_2.b(queryResult, "filePath");
            int ampsPathColumnIndex = a_2.b(queryResult, "ampsPath");
            int durationColumnIndex = a_2.b(queryResult, "duration");
            int sizeTextColumnIndex = a_2.b(queryResult, "size");
            int formatTextColumnIndex = a_2.b(queryResult, "format");
            int lastModifiedColumnIndex = a_2.b(queryResult, "lastModified");
            // "AudioTrack" and "Bitrate" keep the capitalised spelling that the TrashedRecording
            // insert also uses. Each name must match the query's column name exactly.
            int audioTrackColumnIndex = a_2.b(queryResult, "AudioTrack");
            int bitrateColumnIndex = a_2.b(queryResult, "Bitrate");
            int samplingRateColumnIndex = a_2.b(queryResult, "samplingRate");
            int isSelectedColumnIndex = a_2.b(queryResult, "isSelected");
            int uploadStateColumnIndex = a_2.b(queryResult, "uploadState");
            // getCount() sizes the list up front, so an empty result gives an empty list, never
            // null.
            List<MyRecording> finalList = new ArrayList<>(queryResult.getCount());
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
                // Any nonzero value reads as true, so a stored 2 also counts as selected.
                if (queryResult.getInt(isSelectedColumnIndex) != 0) {
                    isSelectedValue = true;
                }
                int uploadStateValue = queryResult.getInt(uploadStateColumnIndex);
                // MyRecording takes fourteen values in this fixed order. durationValue, sizeValue
                // and lastModifiedValue are all long, so swapping two of them would still compile.
                finalList.add(new MyRecording(idValue, nameValue, tagValue, pathValue, ampsPathValue, durationValue, sizeValue, formatValue, lastModifiedValue, audioTrackValue, bitrateValue, samplingRateValue, isSelectedValue, uploadStateValue));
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
