package app.dao;

import entities.AmplitudeSample;

public final class AmplitudeUpdater extends I1.h_2 {
    public AmplitudeUpdater(I1.q_2 database) {
        super(database);
    }

    @Override
    public final String c() {
        // Rows are matched on id and duration together; OR REPLACE lets a uniqueness conflict
        // remove the conflicting row instead of failing.
        return "UPDATE OR REPLACE `MyAmplitudes` SET `duration` = ?,`amplitude` = ?,`isMarked` = ?,`markText` = ?,`id` = ?,`isUpdated` = ? WHERE `id` = ? AND `duration` = ?";
    }

    @Override
    public final void e(M1.g_2 statement, Object obj) {
        AmplitudeSample sample = (AmplitudeSample) obj;
        statement.v0(1, sample.duration);
        statement.h(2, sample.amplitude);
        statement.v0(3, (long) (sample.isMarked ? 1 : 0));
        String markText = sample.markText;
        if (markText == null) {
            statement.F0(4);
        } else {
            statement.m0(4, markText);
        }

        String id = sample.id;
        statement.m0(5, id);
        statement.v0(6, (long) (sample.isUpdated ? 1 : 0));
        // The WHERE values repeat the SET id and duration, so a sample's key never changes; only
        // amplitude, mark and isUpdated do.
        statement.m0(7, id);
        statement.v0(8, sample.duration);
    }
}
