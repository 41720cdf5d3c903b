/*
 * Deletes the samples of one recording that lie after a given time: call() binds recordingId and
 * time to laterAmplitudesDeleter's statement and runs it inside a transaction on the DAO's
 * database.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class TrimAmplitudesCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;
    public final long time;
    public final String recordingId;

    public TrimAmplitudesCallable(RecordingDaoImpl recordingDaoImpl, String recordingId, long time) {
        this.dao = recordingDaoImpl;
        this.recordingId = recordingId;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        // The statement comes from laterAmplitudesDeleter; DeleteAmplitudeCallable binds
        // the same two values to amplitudeAtTimeDeleter.
        final SupportSQLiteStatement statement = this.dao.laterAmplitudesDeleter.acquire();
        statement.bindString(1, this.recordingId);
        // time goes to the duration > ? placeholder, so with time 3000 a sample at 3000 survives
        // and one at 3001 is deleted; time 0 removes every sample with a positive duration.
        statement.bindLong(2, this.time);
        try {
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
                // Returning inside the try still runs endTransaction() and then release() before
                // the value reaches the caller.
                return Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            this.dao.laterAmplitudesDeleter.release(statement);
        }
    }
}
