package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteWithNameCallable implements Callable<Unit> {
    public final RecordingDaoImpl database;
    public final String name;

    public ExecuteWithNameCallable(RecordingDaoImpl recordingDaoImpl, String name) {
        this.database = recordingDaoImpl;
        this.name = name;
    }

    @Override
    public final Unit call() throws Exception {
        // amplitudesDeleter lends the statement, and release() in the outer finally gives it back
        // even when beginTransaction(), executeUpdateDelete() or setTransactionSuccessful() throw.
        final SupportSQLiteStatement acquire = this.database.amplitudesDeleter.acquire();
        acquire.bindString(1, this.name);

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
            this.database.amplitudesDeleter.release(acquire);
        }
        return subA;
    }
}
