package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithIdAndTimeCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String name;

    public ExecuteWithIdAndTimeCallable(RecordingDaoImpl recordingDaoImpl, String name, long time) {
        this.database = recordingDaoImpl;
        this.name = name;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        // The statement comes from laterAmplitudesDeleter; ExecuteWithIdAndTimeAltCallable binds
        // the same two values to amplitudeAtTimeDeleter.
        final SupportSQLiteStatement acquire = this.database.laterAmplitudesDeleter.acquire();
        acquire.bindString(1, this.name);
        acquire.bindLong(2, this.time);
        try {
            database.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                database.database.setTransactionSuccessful();
                // Returning inside the try still runs endTransaction() and then release() before
                // the value reaches the caller.
                Unit subA = Unit.INSTANCE;
                return subA;
            } finally {
                database.database.endTransaction();
            }
        } finally {
            this.database.laterAmplitudesDeleter.release(acquire);
        }
    }
}
