package app.dao;

import com.example.voicerecorder.models.TagModel;

public final class TagUpdater extends I1.h_2 {
    public TagUpdater(I1.q_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // UPDATE OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `Tags` SET `id` = ?,`name` = ? WHERE `id` = ?";
    }

    @Override
    public final void e(M1.g_2 statement, Object obj) {
        TagModel tag = (TagModel) obj;
        statement.v0(1, tag.id);
        statement.m0(2, tag.name);
        // The same tag id fills SET and WHERE, so only the name changes.
        statement.v0(3, tag.id);
    }
}
