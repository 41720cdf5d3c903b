package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithStateAndTagCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;
    public final int state;
    public final String tag;

    public ExecuteWithStateAndTagCallable(RecordingDaoImpl recordingDaoImpl, int state, String tag) {
        this.database = recordingDaoImpl;
        this.state = state;
        this.tag = tag;
    }

    @Override
    public final Unit call() throws Exception {
        final SupportSQLiteStatement acquire = this.database.uploadStateUpdater.acquire();
        // state is bound at position 1, ahead of tag at position 2, in the same order as the
        // constructor.
        acquire.bindLong(1, this.state);
        acquire.bindString(2, this.tag);
        try {
            database.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                database.database.setTransactionSuccessful();
                // Returning here still runs endTransaction() and then release() before
                // Unit.INSTANCE reaches the caller.
                return Unit.INSTANCE;
            } finally {
                database.database.endTransaction();
            }
        } finally {
            this.database.uploadStateUpdater.release(acquire);
        }
    }
}
