/*
 * Serves as the Room-backed RecordingDao. Each operation is packaged as a small callable that
 * receives this object, so the callable can reach the shared database and the statement adapters
 * kept in the fields below. Adapters are built once in the constructor and reused by every write,
 * while each read acquires a fresh pooled query. The Object returned by the suspend-style methods
 * is either the result or Kotlin's suspension marker, which CoroutinesRoom returns when the work
 * has not finished yet. A read issued after a write's suspend call has returned sees that write's
 * committed rows.
 */
package app.dao;

import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomSQLiteQuery;

import com.example.voicerecorder.databases.RecorderDatabase_Impl;
import com.example.voicerecorder.models.MyRecording;
import com.example.voicerecorder.models.TagModel;

import entities.AmplitudeSample;
import entities.RecordingItem;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Reads build a statement, fill its placeholders and pass it with a new CancellationSignal and a
 * query callable to CoroutinesRoom.execute outside a transaction; writes pass only a callable,
 * run in a transaction. The three observe methods return LiveData from the invalidation tracker
 * and take no continuation.
 */
public final class RecordingDaoImpl implements RecordingDao {
    /**
     * The single Room database that every callable queries through dao.database and every adapter
     * is bound to.
     */
    public final RecorderDatabase_Impl database;
    /**
     * Each adapter is built once in the constructor and shared by every call. An adapter compiles
     * its SQL the first time it is used and keeps that compiled statement for reuse.
     */
    public final TrashedRecordingOrWorkNameInsertAdapter trashInserter;
    public final LaterAmplitudesDeleter laterAmplitudesDeleter;
    public final AmplitudeAtTimeDeleter amplitudeAtTimeDeleter;
    public final AmplitudeUnmarker amplitudeUnmarker;
    public final MyAmplitudesInsertAdapter amplitudeInserter;
    public final TagInserter tagInserter;
    public final AmplitudesDeleter amplitudesDeleter;
    public final UploadStateUpdater uploadStateUpdater;
    public final RecordingInserter recordingInserter;
    public final LocalUploadStateSetter localUploadStateSetter;
    public final RecordingUpdater recordingUpdater;
    public final AmplitudeMarker amplitudeMarker;
    public final RecordingIdDeleter recordingIdDeleter;
    public final RecordingDeleter recordingDeleter;
    public final TrashedRecordingDeleter trashedRecordingDeleter;
    public final AmplitudeUpdater amplitudeUpdater;
    public final TrashedRecordingIdDeleter trashedRecordingIdDeleter;
    public final AmplitudesDoneMarker amplitudesDoneMarker;

    /**
     * Every adapter is tied at construction to the database given here, so this DAO works only
     * against that one database instance.
     */
    public RecordingDaoImpl(RecorderDatabase_Impl database) {
        this.database = database;

        this.amplitudeInserter = new MyAmplitudesInsertAdapter(database);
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
        this.trashedRecordingIdDeleter = new TrashedRecordingIdDeleter(database);
        this.amplitudesDoneMarker = new AmplitudesDoneMarker(database);
        this.laterAmplitudesDeleter = new LaterAmplitudesDeleter(database);
        this.amplitudeAtTimeDeleter = new AmplitudeAtTimeDeleter(database);
        this.amplitudesDeleter = new AmplitudesDeleter(database);
        this.uploadStateUpdater = new UploadStateUpdater(database);
        this.localUploadStateSetter = new LocalUploadStateSetter(database);
        this.amplitudeMarker = new AmplitudeMarker(database);
        this.amplitudeUnmarker = new AmplitudeUnmarker(database);
    }

    @Override
    public final Object getMaxDuration(String id, Continuation<? super Long> continuation) {
        // The second argument to acquire is the number of ? placeholders in the SQL: 1 here, 2 in
        // getAmplitude, 3 in the range queries, 0 where nothing is bound. Keep it in step when
        // editing the SQL.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MAX(duration) FROM MyAmplitudes WHERE id=?", 1);
        statement.bindString(1, id);
        // CoroutinesRoom cancels this signal when the calling coroutine is cancelled. Each read
        // creates its own signal, because a cancelled signal stays cancelled.
        CancellationSignal cancellationSignal = new CancellationSignal();
        // From here on the callable owns the statement and releases it in its finally block, so
        // the statement must not be touched after this line.
        MaxDurationQuery callable = new MaxDurationQuery(this, statement);
        // Completes with MaxDurationQuery's result, which is null when the recording has no
        // samples.
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object getTrashedRecordings(Continuation<? super List<RecordingItem>> continuation) {
        // deleteTime DESC puts the most recently trashed item first, and ties have no defined
        // order.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM TrashedRecording ORDER BY deleteTime DESC", 0);
        CancellationSignal cancellationSignal = new CancellationSignal();
        // TrashedRecordingsQuery maps each row to a RecordingItem, including the three flags
        // stored per row, and releases this statement when it is done.
        TrashedRecordingsQuery callable = new TrashedRecordingsQuery(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object insertRecordings(
            MyRecording[] recordings,
            Continuation<? super Unit> continuation
    ) {
        // The whole array goes to one callable, so every row is written within the single
        // transaction that this call opens.
        InsertRecordingsCallable callable = new InsertRecordingsCallable(this, recordings);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object updateTag(TagModel tag, Continuation<? super Unit> continuation) {
        UpdateTagCallable callable = new UpdateTagCallable(this, tag);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object updateRecordingState(
            String recordingId,
            int state,
            Continuation<? super Unit> continuation
    ) {
        // The callable takes the state before the recording id, the reverse of this method's parameters.
        UpdateRecordingStateCallable callable = new UpdateRecordingStateCallable(this, state, recordingId);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object insertAmplitude(AmplitudeSample amplitude, Continuation<? super Unit> continuation) {
        InsertAmplitudeCallable callable = new InsertAmplitudeCallable(this, amplitude);
        // Each single-sample call opens its own transaction. For many samples, insertAmplitudes
        // does the work in one.
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object insertAmplitudes(List<AmplitudeSample> amplitudes, Continuation<? super Unit> continuation) {
        // One call covers the whole list within a single transaction, rather than one transaction
        // per sample as repeated insertAmplitude calls would take.
        InsertAmplitudesCallable callable = new InsertAmplitudesCallable(this, amplitudes);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object deleteAmplitudes(String recordingId, Continuation<? super Unit> continuation) {
        DeleteAmplitudesCallable callable = new DeleteAmplitudesCallable(this, recordingId);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object setRecordingsAsLocal(Continuation<? super Unit> continuation) {
        SetRecordingsAsLocalCallable callable = new SetRecordingsAsLocalCallable(this);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object getRecordingById(String recordingId, Continuation<? super MyRecording> continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyRecording WHERE id=?", 1);
        // Placeholder indexes start at 1, not 0.
        statement.bindString(1, recordingId);
        CancellationSignal cancellationSignal = new CancellationSignal();
        FindFirstRecordingCallable callable = new FindFirstRecordingCallable(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object deleteRestoredFromTrash(String recordingId, Continuation<? super Unit> continuation) {
        DeleteRestoredFromTrashCallable callable = new DeleteRestoredFromTrashCallable(this, recordingId);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object getAmplitudes(String recordingId, Continuation<? super List<AmplitudeSample>> continuation) {
        // ORDER BY duration ASC returns samples in time order: durations 300, 0 and 150 come back
        // as 0, 150, 300.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyAmplitudes WHERE id=? ORDER BY duration ASC", 1);
        statement.bindString(1, recordingId);
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListAmplitudesCallable callable = new ListAmplitudesCallable(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final LiveData<List<MyRecording>> observeRecordings() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyRecording", 0);
        // Only writes to the MyRecording table make the tracker run the query again. Changes to
        // other tables leave this LiveData's value as it is.
        String[] tables = new String[]{"MyRecording"};
        ListRecordingsCallable callable = new ListRecordingsCallable(this, statement);
        // The false flag runs each new query outside a transaction. The tracker queries only while
        // the LiveData has active observers.
        return database.getInvalidationTracker().createLiveData(tables, false, callable);
    }

    @Override
    public final Object getAmplitudesOutsideRange(
            String recordingId,
            long startTime,
            long endTime,
            Continuation<? super List<AmplitudeSample>> continuation
    ) {
        // The strict < and > leave out samples exactly at startTime or endTime. With startTime
        // 1000 and endTime 2000, samples at 900, 1000, 1500, 2000 and 2100 give 900 and 2100. If
        // startTime exceeds endTime, every sample matches, since each duration is then below
        // startTime or above endTime.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyAmplitudes WHERE id=? AND ( duration < ? OR duration > ? )", 3);
        // The bind order follows the order of the ? marks in the SQL: id, then the lower bound,
        // then the upper bound. Swapping 2 and 3 would invert the range.
        statement.bindString(1, recordingId);
        statement.bindLong(2, startTime);
        statement.bindLong(3, endTime);
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListAmplitudesOutsideRangeCallable callable = new ListAmplitudesOutsideRangeCallable(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object getAmplitudesInRange(
            String recordingId,
            long startTime,
            long endTime,
            Continuation<? super List<AmplitudeSample>> continuation
    ) {
        // The bounds are inclusive, the exact complement of getAmplitudesOutsideRange for the same
        // arguments. The range 1000 to 2000 over 900, 1000, 1500, 2000 and 2100 gives 1000, 1500
        // and 2000. Neither query orders its rows.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyAmplitudes WHERE id=? AND duration >= ? AND duration <= ?", 3);
        statement.bindString(1, recordingId);
        statement.bindLong(2, startTime);
        statement.bindLong(3, endTime);
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListAmplitudesInRangeCallable callable = new ListAmplitudesInRangeCallable(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object deleteRecordings(List<MyRecording> recordings, Continuation<? super Unit> continuation) {
        DeleteRecordingsCallable callable = new DeleteRecordingsCallable(this, recordings);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object markAmplitude(
            String recordingId,
            long duration,
            Continuation<? super Unit> continuation
    ) {
        // A sample is picked by recording id and duration together, the same pair that
        // AmplitudeUpdater and getAmplitude match on.
        MarkAmplitudeCallable callable = new MarkAmplitudeCallable(this, recordingId, duration);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object insertRecording(MyRecording recording, Continuation<? super Unit> continuation) {
        InsertRecordingCallable callable = new InsertRecordingCallable(this, recording);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object trimAmplitudes(
            String recordingId,
            long durationToRemove,
            Continuation<? super Unit> continuation
    ) {
        TrimAmplitudesCallable callable = new TrimAmplitudesCallable(this, recordingId, durationToRemove);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object updateAmplitude(
            AmplitudeSample amplitude,
            Continuation<? super Unit> continuation
    ) {
        UpdateAmplitudeCallable callable = new UpdateAmplitudeCallable(this, amplitude);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object unmarkAmplitude(
            String recordingId,
            long position,
            Continuation<? super Unit> continuation
    ) {
        UnmarkAmplitudeCallable callable = new UnmarkAmplitudeCallable(this, recordingId, position);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object getAmplitude(String recordingId, long duration, Continuation<? super AmplitudeSample> continuation) {
        // Matching is exact, so asking for 1499 does not find a sample stored at 1500.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyAmplitudes WHERE id=? AND duration=?", 2);
        statement.bindString(1, recordingId);
        statement.bindLong(2, duration);
        CancellationSignal cancellationSignal = new CancellationSignal();
        // AmplitudeQuery reads only the first matching row, and completes with null when there is
        // none.
        AmplitudeQuery callable = new AmplitudeQuery(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object deleteAmplitude(String recordingId, long time, Continuation<? super Unit> continuation) {
        DeleteAmplitudeCallable callable = new DeleteAmplitudeCallable(this, recordingId, time);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object deleteById(String recordingId, Continuation<? super Unit> continuation) {
        DeleteByIdCallable callable = new DeleteByIdCallable(this, recordingId);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object markRecordingDone(String id, Continuation<? super Unit> continuation) {
        MarkRecordingDoneCallable callable = new MarkRecordingDoneCallable(this, id);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object insertTrashedRecording(RecordingItem recordingItem, Continuation<? super Unit> continuation) {
        InsertTrashedRecordingCallable callable = new InsertTrashedRecordingCallable(this, recordingItem);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object upsertRecording(MyRecording recording, Continuation<? super Unit> continuation) {
        UpsertRecordingCallable callable = new UpsertRecordingCallable(this, recording);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object updateRecording(MyRecording recording, Continuation<? super Unit> continuation) {
        UpdateRecordingCallable callable = new UpdateRecordingCallable(this, recording);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final LiveData<List<String>> observeRecordingNames() {
        // Selecting only name keeps each new query small, and NameListQuery reads that value as
        // column 0. Adding a column before name would change what it returns.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT name FROM MyRecording", 0);
        String[] tables = new String[]{"MyRecording"};
        NameListQuery callable = new NameListQuery(this, statement);
        return database.getInvalidationTracker().createLiveData(tables, false, callable);
    }

    @Override
    public final Object getAllRecordings(Continuation<? super List<MyRecording>> continuation) {
        // Same SQL as observeRecordings, but run once per call.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyRecording", 0);
        CancellationSignal cancellationSignal = new CancellationSignal();
        ListRecordingsWithReleaseCallable callable = new ListRecordingsWithReleaseCallable(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final Object getRecordingsByUploadState(Continuation<? super List<MyRecording>> continuation) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM MyRecording WHERE uploadState = ?", 1);
        // The upload state looked up is fixed to 2312.
        statement.bindLong(1, 2312L);
        CancellationSignal cancellationSignal = new CancellationSignal();
        // RecordingsByUploadStateQuery releases this statement in its finally block, so the
        // statement serves exactly this call.
        RecordingsByUploadStateQuery callable = new RecordingsByUploadStateQuery(this, statement);
        return CoroutinesRoom.execute(database, false, cancellationSignal, callable, continuation);
    }

    @Override
    public final LiveData<List<TagModel>> observeTags() {
        // ORDER BY id ASC keeps tags in id order on every new query. Only the Tags table is
        // watched, so changes to recordings never refresh this list.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Tags ORDER BY id ASC", 0);
        String[] tables = new String[]{"Tags"};
        ListTagsCallable callable = new ListTagsCallable(this, statement);
        return database.getInvalidationTracker().createLiveData(tables, false, callable);
    }

    @Override
    public final Object deleteTrashedItems(ArrayList<RecordingItem> items, Continuation<? super Unit> continuation) {
        // Takes an ArrayList rather than a List, so callers must pass that concrete type.
        DeleteTrashedItemsCallable callable = new DeleteTrashedItemsCallable(this, items);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final Object deleteTrashedRecording(String recordingId, Continuation<? super Unit> continuation) {
        DeleteTrashedRecordingCallable callable = new DeleteTrashedRecordingCallable(this, recordingId);
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }
}
