package app.dao;

import android.database.Cursor;

import com.example.voicerecorder.databases.RecorderDatabase_Impl;
import com.example.voicerecorder.models.MyRecording;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Turns every cursor row into a MyRecording, keeping the cursor's order; with no rows the result
 * is an empty list.
 */
public final class RecordingsByUploadStateQuery implements Callable {
    public final RecordingDaoImpl dao;

    public RecordingsByUploadStateQuery(RecordingDaoImpl dao, I1.s_2 roomSQLiteQuery) {
        this.statement = roomSQLiteQuery;
        this.dao = dao;
    }

    public final I1.s_2 statement;

    @Override
    public final Object call() throws Exception {
        RecordingDaoImpl owner = this.dao;
        RecorderDatabase_Impl database = owner.database;
        I1.s_2 query = this.statement;
        Cursor _cursor = K1.b_2.b(
                database,
                query,
                false
        );

        List _result;
        try {
            // Indexes are found by column name, so the SELECT * column order may change, but each
            // name must match the table, including AudioTrack and Bitrate.
            int _cursorIndexOfId = K1.a_2.b(_cursor, "id");
            int _cursorIndexOfName = K1.a_2.b(_cursor, "name");
            int _cursorIndexOfTag = K1.a_2.b(_cursor, "tag");
            int _cursorIndexOfFilePath = K1.a_2.b(_cursor, "filePath");
            int _cursorIndexOfAmpsPath = K1.a_2.b(_cursor, "ampsPath");
            int _cursorIndexOfDuration = K1.a_2.b(_cursor, "duration");
            int _cursorIndexOfSize = K1.a_2.b(_cursor, "size");
            int _cursorIndexOfFormat = K1.a_2.b(_cursor, "format");
            int _cursorIndexOfLastModified = K1.a_2.b(_cursor, "lastModified");
            int _cursorIndexOfAudioTrack = K1.a_2.b(_cursor, "AudioTrack");
            int _cursorIndexOfBitrate = K1.a_2.b(_cursor, "Bitrate");
            int _cursorIndexOfSamplingRate = K1.a_2.b(_cursor, "samplingRate");
            int _cursorIndexOfSelected = K1.a_2.b(_cursor, "isSelected");
            int _cursorIndexOfUploadState = K1.a_2.b(_cursor, "uploadState");
            ArrayList<MyRecording> _tmpResult =
                    new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                // Arguments follow the MyRecording constructor order; isSelected is passed in as a
                // boolean, nonzero meaning true, rather than set afterwards.
                MyRecording _item = new MyRecording(
                        _cursor.getString(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfTag),
                        _cursor.getString(_cursorIndexOfFilePath),
                        _cursor.getString(_cursorIndexOfAmpsPath),
                        _cursor.getLong(_cursorIndexOfDuration),
                        _cursor.getLong(_cursorIndexOfSize),
                        _cursor.getString(_cursorIndexOfFormat),
                        _cursor.getLong(_cursorIndexOfLastModified),
                        _cursor.getInt(_cursorIndexOfAudioTrack),
                        _cursor.getInt(_cursorIndexOfBitrate),
                        _cursor.getInt(_cursorIndexOfSamplingRate),
                        _cursor.getInt(_cursorIndexOfSelected) != 0,
                        _cursor.getInt(_cursorIndexOfUploadState)
                );
                _tmpResult.add(_item);
            }

            _result = _tmpResult;
        } finally {
            // The statement is released after one run, so this callable is single-use; finally
            // covers a throw while reading.
            _cursor.close();
            I1.s_2 releasedQuery = this.statement;
            releasedQuery.release();
        }

        return _result;
    }
}
