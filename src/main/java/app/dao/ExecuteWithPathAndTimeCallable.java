package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithPathAndTimeCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String filePath;

    public ExecuteWithPathAndTimeCallable(RecordingDaoImpl recordingDaoImpl, String filePath, long time) {
        this.database = recordingDaoImpl;
        this.filePath = filePath;
        this.time = time;
    }

    @Override
    public final C_2 call() throws Exception {
        // j() runs in the inner finally and d() in the outer one. Both run, in that order, whether
        // or not z() or o() throw.
        final g_2 acquire = this.database.tagQueryHelper.a();
        acquire.m0(1, this.filePath);
        acquire.v0(2, this.time);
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
            this.database.tagQueryHelper.d(acquire);
        }
        return subA;
    }
}
