/*
 * Flags one amplitude sample: call() binds recordingId and time to amplitudeMarker's statement,
 * whose UPDATE sets isMarked to 1 where id and duration both match, and runs it in a transaction
 * on the DAO's database.
 */
package app.dao;

import kotlin.Unit;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class MarkAmplitudeCallable implements Callable<Unit> {
    public final RecordingDaoImpl dao;
    public final long time;
    public final String recordingId;

    public MarkAmplitudeCallable(RecordingDaoImpl recordingDaoImpl, String recordingId, long time) {
        this.dao = recordingDaoImpl;
        this.recordingId = recordingId;
        this.time = time;
    }

    @Override
    public final Unit call() throws Exception {
        // endTransaction() runs in the inner finally and release() in the outer one. Both run, in
        // that order, whether or not executeUpdateDelete() or setTransactionSuccessful() throw.
        final SupportSQLiteStatement statement = this.dao.amplitudeMarker.acquire();
        statement.bindString(1, this.recordingId);
        // Binding follows the SQL placeholders, not the constructor: recordingId first, then time.
        // With time 1500 only a sample whose duration is exactly 1500 is flagged; if none matches,
        // nothing changes and Unit is still returned.
        statement.bindLong(2, this.time);
        Unit result;
        try {
            dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
                result = Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            this.dao.amplitudeMarker.release(statement);
        }
        return result;
    }
}
