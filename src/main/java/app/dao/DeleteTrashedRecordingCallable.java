/*
 * Removes one row from the trash table by id: call() takes the shared statement from the DAO's
 * trashedRecordingIdDeleter, binds id, runs it inside a transaction on the DAO's database and then
 * gives the statement back. It returns Unit whether zero rows or one row matched.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteTrashedRecordingCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;

    public final String id;

    public DeleteTrashedRecordingCallable(RecordingDaoImpl recordingDaoImpl, String id) {
        this.dao = recordingDaoImpl;
        this.id = id;
    }

    @Override
    public final Unit call() throws Exception {
        // The statement from trashedRecordingIdDeleter is handed back through release() in the
        // outer finally, so it returns even when beginTransaction(), executeUpdateDelete() or
        // setTransactionSuccessful() throw.
        final SupportSQLiteStatement statement = this.dao.trashedRecordingIdDeleter.acquire();
        statement.bindString(1, this.id);

        Unit result;
        try {
            dao.database.beginTransaction();
            try {
                // The deleted-row count is dropped; if this throws, setTransactionSuccessful() is
                // skipped and endTransaction() rolls the delete back.
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
                result = Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            this.dao.trashedRecordingIdDeleter.release(statement);
        }
        return result;
    }
}
