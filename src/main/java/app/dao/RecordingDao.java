package app.dao;

import app.recordingname.RenameSaveCoroutine;

import amplitude.AmplitudeAtContinuation;
import amplitude.MarkAmplitudeContinuation;

import com.example.voicerecorder.models.MyRecording;
import com.example.voicerecorder.models.TagModel;

import data.AmplitudeQueryContinuation;
import data.InsertRecordingsContinuation;
import data.TrimAmplitudesContinuation;
import data.UploadStateRecordingsContinuation;
import data.UpsertRecordingContinuation;
import entities.AmplitudeSample;
import entities.RecordingItem;
import playback.ListItem;
import trash.DeleteMultipleItemsCoroutine;
import trash.GetTrashedRecordingsCoroutine;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method except observeRecordings, observeRecordingNames and observeTags takes its
 * continuation last and returns Object. In the queries RecordingDaoImpl builds, String parameters
 * called name are matched against id columns.
 */
public interface RecordingDao {
        Object getMaxDuration(
                String recordingId,
                AmplitudeQueryContinuation continuation
        );

        Object getTrashedRecordings(GetTrashedRecordingsCoroutine continuation);

        Object insertRecordings(
                MyRecording[] myRecordings,
                InsertRecordingsContinuation continuation
        );

        Object updateTag(
                TagModel tagModel,
                RenameSaveCoroutine continuation
        );

        Object updateRecordingState(String recordingId, int state, J8.j_2 continuation);

        Object insertAmplitude(AmplitudeSample amplitude, ListItem continuation);

        Object deleteAmplitudes(String name, J8.c_2 continuation);

        Object clearAllRecordings(ClearRecordingsContinuation continuation);

        Object getRecordingById(String name, J8.c_2 continuation);

        Object deleteAmplitudesById(String name, J8.c_2 continuation);

        Object getAmplitudes(String name, J8.c_2 continuation);

        /**
         * No continuation: the result is built over the MyRecording table, as for
         * observeRecordingNames; observeTags uses Tags.
         */
        I1.w_2 observeRecordings();

        /**
         * Strict bounds: samples at exactly startTime or endTime are excluded.
         */
        Object getAmplitudesOutsideRange(String name, long startTime, long endTime, J8.c_2 continuation);

        /**
         * Inclusive bounds, the complement of getAmplitudesOutsideRange for non-null durations.
         */
        Object getAmplitudesInRange(String name, long startTime, long endTime, J8.c_2 continuation);

        Object deleteRecordingsByIds(List ids, J8.c_2 continuation);

        Object markAmplitude(String name, long duration, MarkAmplitudeContinuation continuation);

        Object insertRecording(MyRecording recording, J8.c_2 continuation);

        Object trimAmplitudes(String name, long durationTime, TrimAmplitudesContinuation continuation);

        Object updateAmplitude(AmplitudeSample amplitude, J8.j_2 continuation);

        Object getAmplitudeAt(String name, long position, AmplitudeAtContinuation continuation);

        /**
         * Matches one exact duration; the query result is null when no sample has that time.
         */
        Object getAmplitude(String name, long duration, AmplitudeQueryContinuation continuation);

        Object deleteAmplitude(String name, long time, J8.c_2 continuation);

        Object moveToTrash(String id, J8.c_2 continuation);

        Object insertTrashedRecording(RecordingItem item, J8.c_2 continuation);

        Object upsertRecording(MyRecording recording, UpsertRecordingContinuation continuation);

        Object updateRecording(MyRecording recording, J8.c_2 continuation);

        I1.w_2 observeRecordingNames();

        Object getAllRecordings(J8.j_2 continuation);

        /**
         * The upload state is fixed inside RecordingDaoImpl, not chosen by the caller.
         */
        Object getRecordingsByUploadState(UploadStateRecordingsContinuation continuation);

        I1.w_2 observeTags();

        Object deleteRecordings(ArrayList ids, DeleteMultipleItemsCoroutine continuation);

        Object deleteTrashedRecording(String id, J8.c_2 continuation);
    }
