package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithIdCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;

    public final String id;

    public ExecuteWithIdCallable(RecordingDaoImpl recordingDaoImpl, String id) {
        this.database = recordingDaoImpl;
        this.id = id;
    }

    @Override
    public final C_2 call() throws Exception {
        // The statement from amplitudeDeleter is handed back through d() in the outer finally, so
        // it returns even when c(), z() or o() throw.
        final g_2 acquire = this.database.amplitudeDeleter.a();
        acquire.m0(1, this.id);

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
            this.database.amplitudeDeleter.d(acquire);
        }
        return subA;
    }
}
