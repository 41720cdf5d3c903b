package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithIdCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;

    public final String id;

    public ExecuteWithIdCallable(RecordingDaoImpl recordingDaoImpl, String id) {
        this.database = recordingDaoImpl;
        this.id = id;
    }

    @Override
    public final Unit call() throws Exception {
        // The statement from trashedRecordingIdDeleter is handed back through release() in the
        // outer finally, so it returns even when beginTransaction(), executeUpdateDelete() or
        // setTransactionSuccessful() throw.
        final SupportSQLiteStatement acquire = this.database.trashedRecordingIdDeleter.acquire();
        acquire.bindString(1, this.id);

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
