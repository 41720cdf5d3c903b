package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithFormatAndTimeCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String format;

    public ExecuteWithFormatAndTimeCallable(RecordingDaoImpl recordingDaoImpl, String format, long time) {
        this.database = recordingDaoImpl;
        this.format = format;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        // amplitudeUnmarker lends the statement with format at position 1 and time at position 2.
        // The outer finally returns it through release() even when beginTransaction(),
        // executeUpdateDelete() or setTransactionSuccessful() throw.
        final SupportSQLiteStatement acquire = this.database.amplitudeUnmarker.acquire();
        acquire.bindString(1, this.format);
        acquire.bindLong(2, this.time);
        Unit subA;
        try {
            database.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                database.database.setTransactionSuccessful();
                subA = Unit.INSTANCE;
            } finally {
                database.database.endTransaction();
            }
        } finally {
            this.database.amplitudeUnmarker.release(acquire);
        }
        return subA;
    }
}
