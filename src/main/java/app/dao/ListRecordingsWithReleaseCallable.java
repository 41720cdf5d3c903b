package app.dao;

import android.database.Cursor;

import I1.s_2;
import K1.a_2;
import K1.b_2;
import com.example.voicerecorder.models.MyRecording;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ListRecordingsWithReleaseCallable implements Callable<List<MyRecording>> {
    public final s_2 query;

    public final RecordingDaoImpl database;


    public ListRecordingsWithReleaseCallable(RecordingDaoImpl recordingDaoImpl, s_2 roomSQLiteQuery) {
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
            int audioTrackColumnIndex = a_2.b(queryResult, "AudioTrack");
            int bitrateColumnIndex = a_2.b(queryResult, "Bitrate");
            int samplingRateColumnIndex = a_2.b(queryResult, "samplingRate");
            int isSelectedColumnIndex = a_2.b(queryResult, "isSelected");
            int uploadStateColumnIndex = a_2.b(queryResult, "uploadState");
            // The list is sized from getCount(), so an empty result returns an empty list, never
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

                // Any nonzero stored value reads as true; for example, 2 gives isSelectedValue ==
                // true.
                int isSelectedFlag = queryResult.getInt(isSelectedColumnIndex);
                if (isSelectedFlag != 0) {
                    isSelectedValue = true;
                }
                int uploadStateValue = queryResult.getInt(uploadStateColumnIndex);
                // Argument order must follow MyRecording's constructor. The three long values, or
                // the four int values, could be swapped among themselves without a compile error.
                finalList.add(new MyRecording(idValue, nameValue, tagValue, pathValue, ampsPathValue, durationValue, sizeValue, formatValue, lastModifiedValue, audioTrackValue, bitrateValue, samplingRateValue, isSelectedValue, uploadStateValue));
            }
            return finalList;
        } finally {
            // close() runs before release(), and both run even when mapping a row throws.
            queryResult.close();
            query.release();
        }
    }


}
