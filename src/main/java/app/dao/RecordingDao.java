/*
 * Declares the data operations on recordings, their amplitude samples, tags and trashed
 * recordings, which RecordingDaoImpl carries out on the Room database. Reads hand back entities,
 * lists or single values, and writes complete with Unit. The LiveData methods deliver a fresh list
 * whenever the table they watch changes. As the implementation's queries show, a sample is
 * addressed by a recording id plus a duration.
 */
package app.dao;

import androidx.lifecycle.LiveData;

import com.example.voicerecorder.models.MyRecording;
import com.example.voicerecorder.models.TagModel;

import entities.AmplitudeSample;
import entities.RecordingItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every method except observeRecordings, observeRecordingNames and observeTags takes its
 * continuation last and returns Object, so Kotlin calls it as a suspend function.
 */
public interface RecordingDao {
        /**
         * Completes with null when the recording has no amplitude samples.
         */
        Object getMaxDuration(
                String recordingId,
                Continuation<? super Long> continuation
        );

        /**
         * In the implementation, items come newest deleteTime first.
         */
        Object getTrashedRecordings(Continuation<? super List<RecordingItem>> continuation);

        Object insertRecordings(
                MyRecording[] myRecordings,
                Continuation<? super Unit> continuation
        );

        Object updateTag(
                TagModel tagModel,
                Continuation<? super Unit> continuation
        );

        Object updateRecordingState(String recordingId, int state, Continuation<? super Unit> continuation);

        Object insertAmplitude(AmplitudeSample amplitude, Continuation<? super Unit> continuation);

        Object insertAmplitudes(List<AmplitudeSample> amplitudes, Continuation<? super Unit> continuation);

        Object deleteAmplitudes(String recordingId, Continuation<? super Unit> continuation);

        /**
         * Sets every recording that an unfinished backup left as uploading back to local.
         */
        Object setRecordingsAsLocal(Continuation<? super Unit> continuation);

        Object getRecordingById(String recordingId, Continuation<? super MyRecording> continuation);

        /**
         * Removes the trash row with this id (a restored recording's), as deleteTrashedRecording
         * does; the recording's amplitudes stay.
         */
        Object deleteRestoredFromTrash(String recordingId, Continuation<? super Unit> continuation);

        /**
         * Samples come in ascending duration order.
         */
        Object getAmplitudes(String recordingId, Continuation<? super List<AmplitudeSample>> continuation);

        /**
         * Emits all MyRecording rows in no SQL-defined order, and queries again after each write
         * to that table.
         */
        LiveData<List<MyRecording>> observeRecordings();

        /**
         * The bounds are exclusive here and inclusive in getAmplitudesInRange. For the same id and
         * bounds, the two lists together hold every sample exactly once, and a sample at startTime
         * appears only in the in-range list.
         */
        Object getAmplitudesOutsideRange(String recordingId, long startTime, long endTime, Continuation<? super List<AmplitudeSample>> continuation);

        /**
         * Returns an empty list when startTime is greater than endTime.
         */
        Object getAmplitudesInRange(String recordingId, long startTime, long endTime, Continuation<? super List<AmplitudeSample>> continuation);

        Object deleteRecordings(List<MyRecording> recordings, Continuation<? super Unit> continuation);

        Object markAmplitude(String recordingId, long duration, Continuation<? super Unit> continuation);

        Object insertRecording(MyRecording recording, Continuation<? super Unit> continuation);

        /**
         * Removes the samples after durationTime, e.g. those of a discarded continuation.
         */
        Object trimAmplitudes(String recordingId, long durationTime, Continuation<? super Unit> continuation);

        Object updateAmplitude(AmplitudeSample amplitude, Continuation<? super Unit> continuation);

        Object unmarkAmplitude(String recordingId, long position, Continuation<? super Unit> continuation);

        /**
         * Needs an exact duration match, and completes with null when no sample has that duration.
         */
        Object getAmplitude(String recordingId, long duration, Continuation<? super AmplitudeSample> continuation);

        Object deleteAmplitude(String recordingId, long time, Continuation<? super Unit> continuation);

        Object deleteById(String id, Continuation<? super Unit> continuation);

        /**
         * Marks the amplitude samples of a recording as saved (isUpdated), once its row is written.
         */
        Object markRecordingDone(String id, Continuation<? super Unit> continuation);

        Object insertTrashedRecording(RecordingItem item, Continuation<? super Unit> continuation);

        Object upsertRecording(MyRecording recording, Continuation<? super Unit> continuation);

        Object updateRecording(MyRecording recording, Continuation<? super Unit> continuation);

        /**
         * Emits only the name column of every MyRecording row.
         */
        LiveData<List<String>> observeRecordingNames();

        /**
         * Reads all recordings once, without the change tracking of observeRecordings.
         */
        Object getAllRecordings(Continuation<? super List<MyRecording>> continuation);

        /**
         * Takes no state argument, because the implementation always asks for uploadState 2312.
         */
        Object getRecordingsByUploadState(Continuation<? super List<MyRecording>> continuation);

        /**
         * Tags come ordered by id, and the list is read again after each change to the Tags table.
         */
        LiveData<List<TagModel>> observeTags();

        Object deleteTrashedItems(ArrayList<RecordingItem> items, Continuation<? super Unit> continuation);

        Object deleteTrashedRecording(String id, Continuation<? super Unit> continuation);
    }
