package app.dao;

import entities.RecordingItem;

public final class TrashedRecordingDeleter extends I1.h_2 {
    public TrashedRecordingDeleter(I1.q_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // Only the item's id is used; an id with no row deletes nothing.
        return "DELETE FROM `TrashedRecording` WHERE `id` = ?";
    }

    @Override
    public final void e(M1.g_2 statement, Object obj) {
        RecordingItem item = (RecordingItem) obj;
        String id = item.id;
        statement.m0(1, id);
    }
}
