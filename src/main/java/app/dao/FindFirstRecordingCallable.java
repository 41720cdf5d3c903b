package app.dao;

import android.database.Cursor;

import I1.s_2;
import K1.a_2;
import K1.b_2;
import com.example.voicerecorder.models.MyRecording;

import java.util.concurrent.Callable;

public final class FindFirstRecordingCallable implements Callable<MyRecording> {
    public final s_2 query;

    public final RecordingDaoImpl database;

    public FindFirstRecordingCallable(RecordingDaoImpl recordingDaoImpl, s_2 roomSQLiteQuery) {
        this.database = recordingDaoImpl;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final MyRecording call() throws Exception {
        Cursor queryResult = b_2.b(database.database, query, false);
        try {
            int idColumnIndex = a_2.b(queryResult, "id");
            int nameColumnIndex = a_2.b(queryResult, "name");
            int tagColumnIndex = a_2.b(queryResult, "tag");
            int pathColumnIndex = a_2.b(queryResult, "filePath");
            int ampsPathColumnIndex = a_2.b(queryResult, "ampsPath");
            int durationColumnIndex = a_2.b(queryResult, "duration");
            int sizeColumnIndex = a_2.b(queryResult, "size");
            int formatColumnIndex = a_2.b(queryResult, "format");
            int lastModifiedColumnIndex = a_2.b(queryResult, "lastModified");
            int audioTrackColumnIndex = a_2.b(queryResult, "AudioTrack");
            int bitrateColumnIndex = a_2.b(queryResult, "Bitrate");
            int samplingRateColumnIndex = a_2.b(queryResult, "samplingRate");
            int isSelectedColumnIndex = a_2.b(queryResult, "isSelected");
            int uploadStateColumnIndex = a_2.b(queryResult, "uploadState");
            MyRecording nextRecording = null;
            // moveToFirst() is false on an empty cursor, which leaves nextRecording null.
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

                // Nonzero means selected, so 1 and 2 both read as true.
                boolean isSelectedValue = queryResult.getInt(isSelectedColumnIndex) != 0;
                int uploadStateValue = queryResult.getInt(uploadStateColumnIndex);
                // Arguments keep MyRecording's constructor order. Same-typed neighbours such as
                // durationValue and sizeValue would swap without a compile error.
                nextRecording = new MyRecording(idValue, nameValue, tagValue, pathValue, ampsPathValue, durationValue, sizeValue, formatValue, lastModifiedValue, audioTrackValue, bitrateValue, samplingRateValue, isSelectedValue, uploadStateValue);
            }
            return nextRecording;
        } finally {
            // The cursor is closed and query released here, on the null path and on exceptions
            // alike.
            queryResult.close();
            query.release();
        }
    }


}
