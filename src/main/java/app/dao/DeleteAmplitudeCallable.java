/*
 * When called, deletes one recording's amplitude entry at a given time. It borrows the DAO's
 * shared amplitudeAtTimeDeleter statement, binds the id and the time, and runs the statement
 * inside a transaction on the DAO's database. The statement is always released afterward.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteAmplitudeCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;
    public final long time;
    public final String recordingId;

    public DeleteAmplitudeCallable(RecordingDaoImpl recordingDaoImpl, String recordingId, long time) {
        this.dao = recordingDaoImpl;
        this.recordingId = recordingId;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        final SupportSQLiteStatement statement = this.dao.amplitudeAtTimeDeleter.acquire();
        // SQLite parameter indexes start at 1 and must follow the placeholder order of the
        // deleter's SQL: the recording id first, then the time.
        statement.bindString(1, this.recordingId);
        statement.bindLong(2, this.time);
        // result is set only after setTransactionSuccessful() returns. If any step throws, both
        // finally blocks run and the exception leaves call() with nothing returned.
        Unit result;
        try {
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                // Without this mark, endTransaction rolls the delete back.
                dao.database.setTransactionSuccessful();
                result = Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            this.dao.amplitudeAtTimeDeleter.release(statement);
        }
        return result;
    }
}
