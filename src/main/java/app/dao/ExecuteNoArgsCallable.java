package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteNoArgsCallable implements Callable<C_2> {

    public final RecordingDaoImpl database;

    public ExecuteNoArgsCallable(RecordingDaoImpl recordingDaoImpl) {
        this.database = recordingDaoImpl;
    }

    @Override
    public final C_2 call() throws Exception {
        // Nothing is bound before z(). The statement from amplitudeMarker still goes back through
        // d() if a step throws.
        final g_2 acquire = this.database.amplitudeMarker.a();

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
            this.database.amplitudeMarker.d(acquire);
        }
        return subA;
    }
}
