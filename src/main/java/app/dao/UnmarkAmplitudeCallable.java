/*
 * Clears the flag on one amplitude sample: call() binds recordingId and time to
 * amplitudeUnmarker's statement, which sets isMarked to 0 where id and duration both match. It
 * runs that statement in a transaction on the DAO's database, then releases it.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class UnmarkAmplitudeCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;
    public final long time;
    public final String recordingId;

    public UnmarkAmplitudeCallable(RecordingDaoImpl recordingDaoImpl, String recordingId, long time) {
        this.dao = recordingDaoImpl;
        this.recordingId = recordingId;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        // amplitudeUnmarker lends the statement with recordingId at position 1 and time at position 2.
        // The outer finally returns it through release() even when beginTransaction(),
        // executeUpdateDelete() or setTransactionSuccessful() throw.
        final SupportSQLiteStatement statement = this.dao.amplitudeUnmarker.acquire();
        statement.bindString(1, this.recordingId);
        statement.bindLong(2, this.time);
        Unit result;
        try {
            dao.database.beginTransaction();
            try {
                // The changed-row count is not used: an unflagged sample, or a time no sample has,
                // still ends in Unit.
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
                result = Unit.INSTANCE;
            } finally {
                // endTransaction() rolls back unless setTransactionSuccessful() ran.
                dao.database.endTransaction();
            }
        } finally {
            this.dao.amplitudeUnmarker.release(statement);
        }
        return result;
    }
}
