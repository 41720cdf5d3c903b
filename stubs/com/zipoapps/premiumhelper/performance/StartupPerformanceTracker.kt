// Stand-in for PremiumHelper's StartupPerformanceTracker, which no registry serves: it keeps the
// start timestamp the Application records and reports it nowhere.
package com.zipoapps.premiumhelper.performance

/** Keeps the startup timestamps of one process. */
class StartupPerformanceTracker {

    /** Startup data of this process. */
    val a: StartupData? = StartupData()

    /** Timestamps taken during startup. */
    class StartupData {
        var premiumHelperStartTimestamp = 0L

        fun setPhStartTimestamp(timestamp: Long) {
            premiumHelperStartTimestamp = timestamp
        }
    }

    /** Access to the process-wide tracker. */
    object a_2 {
        private val tracker = StartupPerformanceTracker()

        fun a(): StartupPerformanceTracker = tracker
    }
}
