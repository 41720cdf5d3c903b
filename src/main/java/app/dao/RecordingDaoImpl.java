package app.dao;

import app.recordingname.RenameSaveCoroutine;

import amplitude.AmplitudeAtContinuation;
import amplitude.MarkAmplitudeContinuation;

import android.os.CancellationSignal;

import com.example.voicerecorder.databases.RecorderDatabase_Impl;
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
 * Reads build a statement, fill its placeholders and pass it with a new CancellationSignal and a
 * query callable to I1.e_2.b; writes and the other helpers pass only a callable to I1.e_2.a. The
 * three observe methods return from db.e.a and take no continuation.
 */
public final class RecordingDaoImpl implements RecordingDao {
    public final RecorderDatabase_Impl database;
    public final TrashedRecordingOrWorkNameInsertAdapter trashInserter;
    public final RecordingObservable recordingObservable;
    public final TrashInserterTwo trashInserterTwo;
    public final AmplitudeInserter amplitudeInserter;
    public final TrashRecordingInserter trashRecordingInserter;
    public final TagInserter tagInserter;
    public final AmplitudeQueryHelper amplitudeQueryHelper;
    public final UploadStateQuery uploadStateQuery;
    public final RecordingInserter recordingInserter;
    public final AmplitudeMarker amplitudeMarker;
    public final RecordingUpdater recordingUpdater;
    public final TagQueryHelper tagQueryHelper;
    public final RecordingIdDeleter recordingIdDeleter;
    public final RecordingDeleter recordingDeleter;
    public final TrashedRecordingDeleter trashedRecordingDeleter;
    public final AmplitudeUpdater amplitudeUpdater;
    public final AmplitudeDeleter amplitudeDeleter;

    /**
     * All helpers share the one database passed in; every field is final and set only here.
     */
    public RecordingDaoImpl(RecorderDatabase_Impl database) {
        this.database = database;

        this.amplitudeInserter = new AmplitudeInserter(database);
        this.tagInserter = new TagInserter(database);
        this.recordingInserter = new RecordingInserter(database);

        this.trashInserter = new TrashedRecordingOrWorkNameInsertAdapter(database, 0);
        new TrashedRecordingReplaceAdapter(database);

        this.recordingDeleter = new RecordingDeleter(database);
        this.trashedRecordingDeleter = new TrashedRecordingDeleter(database);
        this.recordingUpdater = new RecordingUpdater(database);
        new TagUpdater(database);
        this.amplitudeUpdater = new AmplitudeUpdater(database);
        this.recordingIdDeleter = new RecordingIdDeleter(database);
        new TagDeleter(database);
        new RecordingNameUpdater(database);
        this.amplitudeDeleter = new AmplitudeDeleter(database);
        this.recordingObservable = new RecordingObservable(database, 0);
        this.amplitudeQueryHelper = new AmplitudeQueryHelper(database, 0);
        this.trashRecordingInserter = new TrashRecordingInserter(database);
        this.uploadStateQuery = new UploadStateQuery(database);
        this.amplitudeMarker = new AmplitudeMarker(database);
        this.tagQueryHelper = new TagQueryHelper(database, 0);
        this.trashInserterTwo = new TrashInserterTwo(database, 0);
    }

    @Override
    public final Object getMaxDuration(String id, AmplitudeQueryContinuation continuation) {
        // The first argument to I1.s_2.c is the number of ? placeholders in the SQL: 1 here, 2 in
        // getAmplitude, 3 in the range queries, 0 where nothing is bound. Keep it in step when
        // editing the SQL.
        I1.s_2 statement = I1.s_2.c(1, "SELECT MAX(duration) FROM MyAmplitudes WHERE id=?");
        // The recording id is matched against MyAmplitudes.id, so this is the largest sample time
        // of one recording, or null when it has none.
        statement.m0(1, id);
        CancellationSignal cancellationSignal = new CancellationSignal();
        MaxDurationQuery callable = new MaxDurationQuery(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object getTrashedRecordings(GetTrashedRecordingsCoroutine continuation) {
        // Newest deletion first; TrashedRecordingsQuery keeps the cursor's order.
        I1.s_2 statement = I1.s_2.c(0, "SELECT * FROM TrashedRecording ORDER BY deleteTime DESC");
        CancellationSignal cancellationSignal = new CancellationSignal();
        TrashedRecordingsQuery callable = new TrashedRecordingsQuery(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object insertRecordings(
            MyRecording[] recordings,
            InsertRecordingsContinuation continuation
    ) {
        InsertRecordingsCallable callable = new InsertRecordingsCallable(this, recordings);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object updateTag(TagModel tag, RenameSaveCoroutine continuation) {
        UpdateTagCallable callable = new UpdateTagCallable(this, tag);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object updateRecordingState(
            String name,
            int state,
            J8.j_2 continuation
    ) {
        // The callable takes the state before the name, the reverse of this method's parameters.
        ExecuteWithStateAndTagCallable callable = new ExecuteWithStateAndTagCallable(this, state, name);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object insertAmplitude(AmplitudeSample amplitude, ListItem continuation) {
        InsertAmplitudeCallable callable = new InsertAmplitudeCallable(this, amplitude);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object deleteAmplitudes(String name, J8.c_2 continuation) {
        ExecuteWithNameCallable callable = new ExecuteWithNameCallable(this, name);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object clearAllRecordings(ClearRecordingsContinuation continuation) {
        ExecuteNoArgsCallable callable = new ExecuteNoArgsCallable(this);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object getRecordingById(String name, J8.c_2 continuation) {
        // The parameter called name is compared with the id column.
        I1.s_2 statement = I1.s_2.c(1, "SELECT * FROM MyRecording WHERE id=?");
        statement.m0(1, name);
        CancellationSignal cancellationSignal = new CancellationSignal();
        FindFirstRecordingCallable callable = new FindFirstRecordingCallable(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object deleteAmplitudesById(String name, J8.c_2 continuation) {
        ExecuteWithTagCallable callable = new ExecuteWithTagCallable(this, name);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object getAmplitudes(String name, J8.c_2 continuation) {
        // Ascending duration gives the recording's samples in time order.
        I1.s_2 statement = I1.s_2.c(1, "SELECT * FROM MyAmplitudes WHERE id=? ORDER BY duration ASC");
        statement.m0(1, name);
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListAmplitudesCallable callable = new ListAmplitudesCallable(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final I1.w_2 observeRecordings() {
        // Whole MyRecording rows with no ORDER BY, so row order is not fixed.
        I1.s_2 statement = I1.s_2.c(0, "SELECT * FROM MyRecording");
        I1.q_2 db = database;
        // The table array names the table the SQL reads; keep both in step if the query changes.
        String[] tables = new String[]{"MyRecording"};
        ListRecordingsCallable callable = new ListRecordingsCallable(this, statement);
        return db.e.a(tables, callable);
    }

    @Override
    public final Object getAmplitudesOutsideRange(
            String name,
            long startTime,
            long endTime,
            J8.c_2 continuation
    ) {
        // Bounds are strict. With startTime 1000 and endTime 2000, samples at 1000 and 2000 are
        // left out here and returned by getAmplitudesInRange, so for non-null durations the two
        // queries split a recording's samples with no overlap or gap. With startTime above endTime
        // every non-null sample matches.
        I1.s_2 statement = I1.s_2.c(3, "SELECT * FROM MyAmplitudes WHERE id=? AND ( duration < ? OR duration > ? )");
        statement.m0(1, name);
        statement.v0(2, startTime);
        statement.v0(3, endTime);
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListAmplitudesAltCallable callable = new ListAmplitudesAltCallable(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object getAmplitudesInRange(
            String name,
            long startTime,
            long endTime,
            J8.c_2 continuation
    ) {
        // Both bounds are inclusive; startTime greater than endTime matches nothing.
        I1.s_2 statement = I1.s_2.c(3, "SELECT * FROM MyAmplitudes WHERE id=? AND duration >= ? AND duration <= ?");
        statement.m0(1, name);
        statement.v0(2, startTime);
        statement.v0(3, endTime);
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListAmplitudesAlt2Callable callable = new ListAmplitudesAlt2Callable(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object deleteRecordingsByIds(List names, J8.c_2 continuation) {
        DeleteRecordingsByIdsCallable callable = new DeleteRecordingsByIdsCallable(this, names);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object markAmplitude(
            String name,
            long duration,
            MarkAmplitudeContinuation continuation
    ) {
        ExecuteWithPathAndTimeCallable callable = new ExecuteWithPathAndTimeCallable(this, name, duration);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object insertRecording(MyRecording recording, J8.c_2 continuation) {
        InsertRecordingCallable callable = new InsertRecordingCallable(this, recording);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object trimAmplitudes(
            String name,
            long durationToRemove,
            TrimAmplitudesContinuation continuation
    ) {
        ExecuteWithIdAndTimeCallable callable = new ExecuteWithIdAndTimeCallable(this, name, durationToRemove);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object updateAmplitude(
            AmplitudeSample amplitude,
            J8.j_2 continuation
    ) {
        UpdateAmplitudeCallable callable = new UpdateAmplitudeCallable(this, amplitude);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object getAmplitudeAt(
            String name,
            long position,
            AmplitudeAtContinuation continuation
    ) {
        ExecuteWithFormatAndTimeCallable callable = new ExecuteWithFormatAndTimeCallable(this, name, position);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object getAmplitude(String name, long duration, AmplitudeQueryContinuation continuation) {
        // Exact duration match; AmplitudeQuery reads only the first row and gives null when none
        // matches.
        I1.s_2 statement = I1.s_2.c(2, "SELECT * FROM MyAmplitudes WHERE id=? AND duration=?");
        statement.m0(1, name);
        statement.v0(2, duration);
        CancellationSignal cancellationSignal = new CancellationSignal();
        AmplitudeQuery callable = new AmplitudeQuery(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object deleteAmplitude(String name, long time, J8.c_2 continuation) {
        ExecuteWithIdAndTimeAltCallable callable = new ExecuteWithIdAndTimeAltCallable(this, name, time);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object moveToTrash(String name, J8.c_2 continuation) {
        MoveToTrashCallable callable = new MoveToTrashCallable(this, name);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object insertTrashedRecording(RecordingItem recordingItem, J8.c_2 continuation) {
        InsertTrashedRecordingCallable callable = new InsertTrashedRecordingCallable(this, recordingItem);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object upsertRecording(MyRecording recording, UpsertRecordingContinuation continuation) {
        UpsertRecordingCallable callable = new UpsertRecordingCallable(this, recording);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object updateRecording(MyRecording recording, J8.c_2 continuation) {
        UpdateRecordingCallable callable = new UpdateRecordingCallable(this, recording);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final I1.w_2 observeRecordingNames() {
        // Selects the name column alone; NameListQuery reads it as column 0 and does not release
        // the statement in call.
        I1.s_2 statement = I1.s_2.c(0, "SELECT name FROM MyRecording");
        I1.q_2 db = database;
        String[] tables = new String[]{"MyRecording"};
        NameListQuery callable = new NameListQuery(this, statement);
        return db.e.a(tables, callable);
    }

    @Override
    public final Object getAllRecordings(J8.j_2 continuation) {
        // Same SQL as observeRecordings, but run once per call through I1.e_2.b.
        I1.s_2 statement = I1.s_2.c(0, "SELECT * FROM MyRecording");
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListRecordingsWithReleaseCallable callable = new ListRecordingsWithReleaseCallable(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object getRecordingsByUploadState(UploadStateRecordingsContinuation continuation) {
        // One placeholder, filled with a constant below, so callers cannot choose the upload
        // state.
        I1.s_2 statement = I1.s_2.c(1, "SELECT * FROM MyRecording WHERE uploadState = ?");
        // The upload state looked up is fixed to 2312.
        statement.v0(1, 2312L);
        CancellationSignal cancellationSignal = new CancellationSignal();
        RecordingsByUploadStateQuery callable = new RecordingsByUploadStateQuery(this, statement);
        return I1.e_2.b(database, cancellationSignal, callable, continuation);
    }

    @Override
    public final I1.w_2 observeTags() {
        // Tags come back by ascending id.
        I1.s_2 statement = I1.s_2.c(0, "SELECT * FROM Tags ORDER BY id ASC");
        I1.q_2 db = database;
        String[] tables = new String[]{"Tags"};
        ListTagsCallable callable = new ListTagsCallable(this, statement);
        return db.e.a(tables, callable);
    }

    @Override
    public final Object deleteRecordings(ArrayList names, DeleteMultipleItemsCoroutine continuation) {
        DeleteRecordingsCallable callable = new DeleteRecordingsCallable(this, names);
        return I1.e_2.a(database, callable, continuation);
    }

    @Override
    public final Object deleteTrashedRecording(String name, J8.c_2 continuation) {
        ExecuteWithIdCallable callable = new ExecuteWithIdCallable(this, name);
        return I1.e_2.a(database, callable, continuation);
    }
}
