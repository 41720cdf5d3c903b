package app.dao;

import I1.h_2;
import I1.q_2;
import M1.g_2;
import entities.AmplitudeSample;

public final class MyAmplitudesInsertAdapter extends h_2 {
    @Override
    public final String c() {
        // OR REPLACE lets a row whose key conflicts with an existing one overwrite it. Positions 1
        // to 6 in e() follow this column list in order.
        return "INSERT OR REPLACE INTO `MyAmplitudes` (`duration`,`amplitude`,`isMarked`,`markText`,`id`,`isUpdated`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void e(g_2 statement, Object item) {
        AmplitudeSample sample = (AmplitudeSample) item;
        statement.v0(1, sample.duration);
        statement.h(2, sample.amplitude);
        statement.v0(3, sample.isMarked ? 1L : 0L);
        String markText = sample.markText;
        // markText is the only value here that may be null, and null takes the F0 branch instead
        // of m0.
        if (markText == null) {
            statement.F0(4);
        } else {
            statement.m0(4, markText);
        }
        statement.m0(5, sample.id);
        statement.v0(6, sample.isUpdated ? 1L : 0L);
    }

    public MyAmplitudesInsertAdapter(final q_2 roomDatabase) {
        super(roomDatabase);
    }
}
