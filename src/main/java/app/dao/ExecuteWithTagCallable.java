package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithTagCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;
    public final String tag;

    public ExecuteWithTagCallable(RecordingDaoImpl recordingDaoImpl, String tag) {
        this.database = recordingDaoImpl;
        this.tag = tag;
    }

    @Override
    public final C_2 call() throws Exception {
        // tag is bound at position 1. The statement goes back to trashRecordingInserter through
        // d() on every path, including exceptions from c(), z() or o().
        final g_2 acquire = this.database.trashRecordingInserter.a();

        acquire.m0(1, this.tag);

        C_2 subA;
        try {
            database.database.c();
            try {
                acquire.z();
                database.database.o();
                subA = C_2.a;
            } finally {
                database.database.j();
            }
        } finally {
            this.database.trashRecordingInserter.d(acquire);
        }
        return subA;
    }
}
