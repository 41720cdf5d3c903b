/*
 * Wraps the remaining DAO writes as Callables: TransactionCallable owns the begin, mark-successful
 * and end steps, and each subclass supplies write() as one call on an adapter or shared statement
 * held by RecordingDaoImpl. executeWithId serves the statements that take only an id, pairing
 * acquire with release around the bind and execute.
 */
package app.dao

import androidx.room.SharedSQLiteStatement
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.models.TagModel
import entities.AmplitudeSample
import entities.RecordingItem
import java.util.concurrent.Callable

/**
 * A DAO write as Room generates it: the adapter call runs inside a transaction on the DAO's
 * database, and the transaction is ended whether or not the write throws.
 */
abstract class TransactionCallable(private val dao: RecordingDaoImpl) : Callable<Unit> {
    /** The write itself, run inside the transaction. */
    abstract fun write()

    /**
     * setTransactionSuccessful() is reached only when write() returns, so a throw from write()
     * leaves the transaction unmarked, endTransaction() rolls it back and the exception leaves
     * call().
     */
    override fun call() {
        dao.database.beginTransaction()
        try {
            write()
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}

/** Runs this shared statement with [id] bound to its one placeholder, giving the statement back after. */
private fun SharedSQLiteStatement.executeWithId(id: String) {
    // The bind sits inside the try, so release() runs even if binding or executing throws; the
    // affected-row count is dropped.
    val statement = acquire()
    try {
        statement.bindString(1, id)
        statement.executeUpdateDelete()
    } finally {
        release(statement)
    }
}

class InsertRecordingCallable(private val dao: RecordingDaoImpl, private val recording: MyRecording) :
    TransactionCallable(dao) {
    override fun write() = dao.recordingInserter.insert(recording)
}

class InsertRecordingsCallable(private val dao: RecordingDaoImpl, private val recordings: Array<MyRecording>) :
    TransactionCallable(dao) {
    /**
     * All elements go in under the one transaction, so a throw part-way rolls back the ones
     * already inserted.
     */
    override fun write() = dao.recordingInserter.insert(recordings)
}

/** Same statement as an insert: it replaces the row with the same id. */
class UpsertRecordingCallable(private val dao: RecordingDaoImpl, private val recording: MyRecording) :
    TransactionCallable(dao) {
    override fun write() = dao.recordingInserter.insert(recording)
}

class UpdateRecordingCallable(private val dao: RecordingDaoImpl, private val recording: MyRecording) :
    TransactionCallable(dao) {
    override fun write() {
        dao.recordingUpdater.handle(recording)
    }
}

class DeleteRecordingsCallable(private val dao: RecordingDaoImpl, private val recordings: List<MyRecording>) :
    TransactionCallable(dao) {
    override fun write() {
        // The whole list is deleted under one transaction, so either every delete commits or none
        // does.
        dao.recordingDeleter.handleMultiple(recordings)
    }
}

/** Deletes the recording row with the given id through the DAO's shared statement. */
class DeleteByIdCallable(private val dao: RecordingDaoImpl, private val id: String) : TransactionCallable(dao) {
    /**
     * executeWithId binds id at position 1, so the statement behind recordingIdDeleter must have
     * exactly that one placeholder.
     */
    override fun write() = dao.recordingIdDeleter.executeWithId(id)
}

/** Marks the samples of a recording whose saving has finished. */
class MarkRecordingDoneCallable(private val dao: RecordingDaoImpl, private val id: String) : TransactionCallable(dao) {
    /**
     * An id with no samples updates no rows and call() still completes normally.
     */
    override fun write() = dao.amplitudesDoneMarker.executeWithId(id)
}

/** Adds a tag, or renames the one with the same id. */
class UpdateTagCallable(private val dao: RecordingDaoImpl, private val tag: TagModel) : TransactionCallable(dao) {
    override fun write() = dao.tagInserter.insert(tag)
}

class InsertAmplitudeCallable(private val dao: RecordingDaoImpl, private val amplitude: AmplitudeSample) :
    TransactionCallable(dao) {
    override fun write() = dao.amplitudeInserter.insert(amplitude)
}

class InsertAmplitudesCallable(private val dao: RecordingDaoImpl, private val amplitudes: List<AmplitudeSample>) :
    TransactionCallable(dao) {
    /**
     * The list shares one transaction, so an empty list commits nothing and a failing element
     * undoes the earlier ones.
     */
    override fun write() = dao.amplitudeInserter.insert(amplitudes)
}

class UpdateAmplitudeCallable(private val dao: RecordingDaoImpl, private val amplitude: AmplitudeSample) :
    TransactionCallable(dao) {
    override fun write() {
        dao.amplitudeUpdater.handle(amplitude)
    }
}

class InsertTrashedRecordingCallable(private val dao: RecordingDaoImpl, private val item: RecordingItem) :
    TransactionCallable(dao) {
    override fun write() = dao.trashInserter.insert(item)
}

class DeleteTrashedItemsCallable(private val dao: RecordingDaoImpl, private val items: List<RecordingItem>) :
    TransactionCallable(dao) {
    override fun write() {
        // Every item in the list is handled inside the single transaction begun by call().
        dao.trashedRecordingDeleter.handleMultiple(items)
    }
}
