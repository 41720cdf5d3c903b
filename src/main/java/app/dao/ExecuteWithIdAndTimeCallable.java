package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithIdAndTimeCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String name;

    public ExecuteWithIdAndTimeCallable(RecordingDaoImpl recordingDaoImpl, String name, long time) {
        this.database = recordingDaoImpl;
        this.name = name;
        this.time = time;
    }

    @Override
    public final C_2 call() throws Exception {
        // The statement comes from recordingObservable, which ExecuteWithIdAndTimeAltCallable also
        // uses with the same two values bound.
        final g_2 acquire = this.database.recordingObservable.a();
        acquire.m0(1, this.name);
        acquire.v0(2, this.time);
        try {
            database.database.c();
            try {
                acquire.z();
                database.database.o();
                // Returning inside the try still runs j() and then d() before the value reaches
                // the caller.
                C_2 subA = C_2.a;
                return subA;
            } finally {
                database.database.j();
            }
        } finally {
            this.database.recordingObservable.d(acquire);
        }
    }
}
