// Stands in for Google's transport runtime (com.google.android.datatransport:transport-runtime),
// which this registry does not serve: the scheduling configuration that Mp3Processor.get builds. It
// keeps the values it is given and schedules nothing.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.time.WallTimeClock

/** Per-priority delivery delays and the clock they are measured with. */
class SchedulerConfig private constructor(
    val clock: WallTimeClock?,
    val configs: Map<Priority, ConfigValue>
) {
    enum class Flag { NETWORK_UNMETERED, DEVICE_IDLE, DEVICE_CHARGING }

    /** Delay between attempts ([delta]) and the longest allowed delay, in ms, plus [flags]. */
    class ConfigValue private constructor(val delta: Long, val maxAllowedDelay: Long, val flags: Set<Flag>) {
        class Builder {
            private var delta = 0L
            private var maxAllowedDelay = 0L
            private var flags: Set<Flag> = emptySet()

            fun setDelta(delta: Long) = apply { this.delta = delta }
            fun setMaxAllowedDelay(maxAllowedDelay: Long) = apply { this.maxAllowedDelay = maxAllowedDelay }
            fun setFlags(flags: Set<Flag>) = apply { this.flags = flags }
            fun build() = ConfigValue(delta, maxAllowedDelay, flags)
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }

    class Builder {
        private var clock: WallTimeClock? = null
        private val configs = HashMap<Priority, ConfigValue>()

        fun addConfig(priority: Priority, value: ConfigValue) = apply { configs[priority] = value }
        fun setClock(clock: WallTimeClock) = apply { this.clock = clock }
        /**
         * Builds with the clock or a Priority missing, where the transport runtime's builder
         * throws unless the clock and every Priority are set.
         */
        fun build() = SchedulerConfig(clock, configs)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
