// Stands in for Google's transport runtime (com.google.android.datatransport:transport-runtime),
// which this registry does not serve: the clock that Mp3Processor.get hands its configuration.
package com.google.android.datatransport.runtime.time

/** Reads the wall-clock time. */
class WallTimeClock {
    fun getTime(): Long = System.currentTimeMillis()
}
