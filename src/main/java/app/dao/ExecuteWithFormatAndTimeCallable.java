package app.dao;

import D8.C_2;
import M1.g_2;

import java.util.concurrent.Callable;

public final class ExecuteWithFormatAndTimeCallable implements Callable<C_2> {
    public final RecordingDaoImpl database;
    public final long time;
    public final String format;

    public ExecuteWithFormatAndTimeCallable(RecordingDaoImpl recordingDaoImpl, String format, long time) {
        this.database = recordingDaoImpl;
        this.format = format;
        this.time = time;
    }

    @Override
    public final C_2 call() throws Exception {
        // trashInserterTwo lends the statement with format at position 1 and time at position 2.
        // The outer finally returns it through d() even when c(), z() or o() throw.
        final g_2 acquire = this.database.trashInserterTwo.a();
        acquire.m0(1, this.format);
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
            this.database.trashInserterTwo.d(acquire);
        }
        return subA;
    }
}
