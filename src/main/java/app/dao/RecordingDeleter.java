package app.dao;

import com.example.voicerecorder.models.MyRecording;

public final class RecordingDeleter extends I1.h_2 {
    public RecordingDeleter(I1.q_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // Only the id of the passed MyRecording is used; an id with no row deletes nothing.
        return "DELETE FROM `MyRecording` WHERE `id` = ?";
    }

    @Override
    public final void e(M1.g_2 statement, Object obj) {
        MyRecording recording = (MyRecording) obj;
        String id = recording.id;
        statement.m0(1, id);
    }
}
