package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithPathAndTimeCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String filePath;

    public ExecuteWithPathAndTimeCallable(RecordingDaoImpl recordingDaoImpl, String filePath, long time) {
        this.database = recordingDaoImpl;
        this.filePath = filePath;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        // endTransaction() runs in the inner finally and release() in the outer one. Both run, in
        // that order, whether or not executeUpdateDelete() or setTransactionSuccessful() throw.
        final SupportSQLiteStatement acquire = this.database.amplitudeMarker.acquire();
        acquire.bindString(1, this.filePath);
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
            this.database.amplitudeMarker.release(acquire);
        }
        return subA;
    }
}
