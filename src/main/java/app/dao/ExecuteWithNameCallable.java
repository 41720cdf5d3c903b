package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithNameCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;
    public final String name;

    public ExecuteWithNameCallable(RecordingDaoImpl recordingDaoImpl, String name) {
        this.database = recordingDaoImpl;
        this.name = name;
    }

    @Override
    public final C_2 call() throws Exception {
        // amplitudeQueryHelper lends the statement, and d() in the outer finally gives it back
        // even when c(), z() or o() throw.
        final g_2 acquire = this.database.amplitudeQueryHelper.a();
        acquire.m0(1, this.name);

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
            this.database.amplitudeQueryHelper.d(acquire);
        }
        return subA;
    }
}
