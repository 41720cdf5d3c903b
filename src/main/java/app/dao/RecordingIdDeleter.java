package app.dao;

public final class RecordingIdDeleter extends I1.y_2 {
    public RecordingIdDeleter(I1.q_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // Defines only the SQL; unlike RecordingDeleter it has no method filling the id from an
        // object.
        return "DELETE FROM MyRecording WHERE id=?";
    }
}
