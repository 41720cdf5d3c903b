package app.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import entities.AmplitudeSample;

public final class MyAmplitudesInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // OR REPLACE lets a row whose key conflicts with an existing one overwrite it. Positions 1
        // to 6 in bind() follow this column list in order.
        return "INSERT OR REPLACE INTO `MyAmplitudes` (`duration`,`amplitude`,`isMarked`,`markText`,`id`,`isUpdated`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object item) {
        AmplitudeSample sample = (AmplitudeSample) item;
        statement.bindLong(1, sample.duration);
        statement.bindDouble(2, sample.amplitude);
        statement.bindLong(3, sample.isMarked ? 1L : 0L);
        String markText = sample.markText;
        // markText is the only value here that may be null, and null takes the bindNull branch instead
        // of bindString.
        if (markText == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, markText);
        }
        statement.bindString(5, sample.id);
        statement.bindLong(6, sample.isUpdated ? 1L : 0L);
    }

    public MyAmplitudesInsertAdapter(final RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
