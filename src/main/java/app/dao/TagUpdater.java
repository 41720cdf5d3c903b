/*
 * Rewrites a Tags row from a TagModel, matched by the tag's id. The same id is bound to
 * placeholders 1 and 3, so the update changes only the name: tag 4 keeps id 4 and takes the new
 * name.
 */
package app.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.voicerecorder.models.TagModel;

public final class TagUpdater extends EntityDeletionOrUpdateAdapter {
    public TagUpdater(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `Tags` SET `id` = ?,`name` = ? WHERE `id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        TagModel tag = (TagModel) obj;
        statement.bindLong(1, tag.getId());
        statement.bindString(2, tag.getName());
        statement.bindLong(3, tag.getId());
    }
}
