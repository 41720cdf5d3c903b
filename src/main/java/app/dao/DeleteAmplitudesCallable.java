/*
 * Runs the DAO's amplitudesDeleter statement for one recording id inside a transaction on the
 * DAO's database. It returns Unit once the delete has committed; otherwise the exception
 * propagates after the transaction ends and the statement is released.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteAmplitudesCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;
    public final String recordingId;

    public DeleteAmplitudesCallable(RecordingDaoImpl recordingDaoImpl, String recordingId) {
        this.dao = recordingDaoImpl;
        this.recordingId = recordingId;
    }

    @Override
    public final Unit call() throws Exception {
        // amplitudesDeleter lends the statement, and release() in the outer finally gives it back
        // even when beginTransaction(), executeUpdateDelete() or setTransactionSuccessful() throw.
        final SupportSQLiteStatement statement = this.dao.amplitudesDeleter.acquire();
        // The recording id is bound to parameter 1; SQLite parameter indexes start at 1.
        statement.bindString(1, this.recordingId);

        Unit result;
        try {
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Marking success before endTransaction is what commits the delete. If
                // executeUpdateDelete throws, this step is skipped and the transaction rolls back.
                dao.database.setTransactionSuccessful();
                result = Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            this.dao.amplitudesDeleter.release(statement);
        }
        return result;
    }
}
