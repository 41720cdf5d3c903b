package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithIdAndTimeAltCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String name;

    public ExecuteWithIdAndTimeAltCallable(RecordingDaoImpl recordingDaoImpl, String name, long time) {
        this.database = recordingDaoImpl;
        this.name = name;
        this.time = time;
    }

    @Override
    public final C_2 call() throws Exception {
        final g_2 acquire = this.database.recordingObservable.a();
        acquire.m0(1, this.name);
        acquire.v0(2, this.time);
        // subA is set only after o() returns. If any step throws, both finally blocks run and the
        // exception leaves call() with nothing returned.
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
            this.database.recordingObservable.d(acquire);
        }
        return subA;
    }
}
