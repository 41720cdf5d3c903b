package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class ExecuteNoArgsCallable implements Callable<Unit> {

    public final RecordingDaoImpl database;

    public ExecuteNoArgsCallable(RecordingDaoImpl recordingDaoImpl) {
        this.database = recordingDaoImpl;
    }

    @Override
    public final Unit call() throws Exception {
        // Nothing is bound before executeUpdateDelete(). The statement from localUploadStateSetter
        // still goes back through release() if a step throws.
        final SupportSQLiteStatement acquire = this.database.localUploadStateSetter.acquire();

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
            this.database.localUploadStateSetter.release(acquire);
        }
        return subA;
    }
}
