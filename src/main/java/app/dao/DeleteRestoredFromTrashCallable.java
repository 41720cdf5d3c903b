/*
 * Runs the DAO's trashedRecordingIdDeleter statement for one id inside a transaction on the DAO's
 * database, returning Unit once the delete has committed. It follows the same acquire, bind,
 * execute and release steps as the other delete callables.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteRestoredFromTrashCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;
    public final String id;

    public DeleteRestoredFromTrashCallable(RecordingDaoImpl recordingDaoImpl, String id) {
        this.dao = recordingDaoImpl;
        this.id = id;
    }

    @Override
    public final Unit call() throws Exception {
        // id is bound at position 1. The statement goes back to trashedRecordingIdDeleter through
        // release() on every path, including exceptions from beginTransaction(),
        // executeUpdateDelete() or setTransactionSuccessful().
        final SupportSQLiteStatement statement = this.dao.trashedRecordingIdDeleter.acquire();

        statement.bindString(1, this.id);

        Unit result;
        try {
            dao.database.beginTransaction();
            try {
                // The affected-row count is ignored, so an id that matches no row still completes
                // normally with Unit.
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
