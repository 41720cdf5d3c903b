package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithTagCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;
    public final String tag;

    public ExecuteWithTagCallable(RecordingDaoImpl recordingDaoImpl, String tag) {
        this.database = recordingDaoImpl;
        this.tag = tag;
    }

    @Override
    public final Unit call() throws Exception {
        // tag is bound at position 1. The statement goes back to trashedRecordingIdDeleter through
        // release() on every path, including exceptions from beginTransaction(),
        // executeUpdateDelete() or setTransactionSuccessful().
        final SupportSQLiteStatement acquire = this.database.trashedRecordingIdDeleter.acquire();

        acquire.bindString(1, this.tag);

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
            this.database.trashedRecordingIdDeleter.release(acquire);
        }
        return subA;
    }
}
