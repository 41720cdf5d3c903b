/*
 * Runs localUploadStateSetter's statement once inside a transaction on the DAO's database and
 * returns Unit. Because the statement has no placeholders, call() needs only this order: acquire,
 * begin, execute, mark successful, end, then release.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class SetRecordingsAsLocalCallable implements Callable<Unit> {

    public final RecordingDaoImpl dao;

    public SetRecordingsAsLocalCallable(RecordingDaoImpl recordingDaoImpl) {
        this.dao = recordingDaoImpl;
    }

    @Override
    public final Unit call() throws Exception {
        // Nothing is bound before executeUpdateDelete(). The statement from localUploadStateSetter
        // still goes back through release() if a step throws.
        final SupportSQLiteStatement statement = this.dao.localUploadStateSetter.acquire();

        Unit result;
        try {
            dao.database.beginTransaction();
            try {
                // If no row matches, zero rows change and the transaction still commits.
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
                result = Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            this.dao.localUploadStateSetter.release(statement);
        }
        return result;
    }
}
