/*
 * Writes every field of an AmplitudeSample over the MyAmplitudes row whose id and duration equal
 * the sample's own. Room's adapter calls bind once per sample before it runs the statement.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import entities.AmplitudeSample;

public final class AmplitudeUpdater extends EntityDeletionOrUpdateAdapter {
    public AmplitudeUpdater(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR REPLACE `MyAmplitudes` SET `duration` = ?,`amplitude` = ?,`isMarked` = ?,`markText` = ?,`id` = ?,`isUpdated` = ? WHERE `id` = ? AND `duration` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        AmplitudeSample sample = (AmplitudeSample) obj;
        // Placeholders 1 to 6 follow the SET list, and 7 and 8 repeat id and duration for the
        // WHERE clause. The key columns are therefore rewritten with the same values they are
        // matched on.
        statement.bindLong(1, sample.duration);
        statement.bindDouble(2, sample.amplitude);
        statement.bindLong(3, (long) (sample.isMarked ? 1 : 0));
        String markText = sample.markText;
        if (markText == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, markText);
        }

        String id = sample.id;
        statement.bindString(5, id);
        statement.bindLong(6, (long) (sample.isUpdated ? 1 : 0));
        statement.bindString(7, id);
        statement.bindLong(8, sample.duration);
    }
}
