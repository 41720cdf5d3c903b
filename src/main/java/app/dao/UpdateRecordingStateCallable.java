/*
 * Writes a new upload state to one recording: call() binds state and recordingId to
 * uploadStateUpdater's statement and runs its UPDATE inside a transaction on the DAO's database,
 * releasing the statement afterwards.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class UpdateRecordingStateCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;
    public final int state;
    public final String recordingId;

    public UpdateRecordingStateCallable(RecordingDaoImpl recordingDaoImpl, int state, String recordingId) {
        this.dao = recordingDaoImpl;
        this.state = state;
        this.recordingId = recordingId;
    }

    @Override
    public final Unit call() throws Exception {
        final SupportSQLiteStatement statement = this.dao.uploadStateUpdater.acquire();
        // state is bound at position 1, ahead of recordingId at position 2, in the same order as the
        // constructor.
        statement.bindLong(1, this.state);
        // Only the row whose id equals recordingId changes; an id matching no recording updates
        // nothing and Unit still comes back.
        statement.bindString(2, this.recordingId);
        try {
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Reached only after the UPDATE returns, so a throw from it makes endTransaction()
                // roll back.
                dao.database.setTransactionSuccessful();
                // Returning here still runs endTransaction() and then release() before
                // Unit.INSTANCE reaches the caller.
                return Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            this.dao.uploadStateUpdater.release(statement);
        }
    }
}
