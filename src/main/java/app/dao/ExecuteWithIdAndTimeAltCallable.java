package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithIdAndTimeAltCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String name;

    public ExecuteWithIdAndTimeAltCallable(RecordingDaoImpl recordingDaoImpl, String name, long time) {
        this.database = recordingDaoImpl;
        this.name = name;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        final SupportSQLiteStatement acquire = this.database.amplitudeAtTimeDeleter.acquire();
        acquire.bindString(1, this.name);
        acquire.bindLong(2, this.time);
        // subA is set only after setTransactionSuccessful() returns. If any step throws, both
        // finally blocks run and the exception leaves call() with nothing returned.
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
            this.database.amplitudeAtTimeDeleter.release(acquire);
        }
        return subA;
    }
}
