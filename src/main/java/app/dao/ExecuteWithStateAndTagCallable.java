package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithStateAndTagCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;
    public final int state;
    public final String tag;

    public ExecuteWithStateAndTagCallable(RecordingDaoImpl recordingDaoImpl, int state, String tag) {
        this.database = recordingDaoImpl;
        this.state = state;
        this.tag = tag;
    }

    @Override
    public final C_2 call() throws Exception {
        final g_2 acquire = this.database.uploadStateQuery.a();
        // state is bound at position 1, ahead of tag at position 2, in the same order as the
        // constructor.
        acquire.v0(1, this.state);
        acquire.m0(2, this.tag);
        try {
            database.database.c();
            try {
                acquire.z();
                database.database.o();
                // Returning here still runs j() and then d() before C_2.a reaches the caller.
                return C_2.a;
            } finally {
                database.database.j();
            }
        } finally {
            this.database.uploadStateQuery.d(acquire);
        }
    }
}
