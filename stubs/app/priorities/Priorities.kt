// Stand-in for the transport runtime's priority mapping (R8-renamed), which this registry does not
// serve: the one member app.provider.MathAndLogHelper calls.
package app.priorities

import com.google.android.datatransport.Priority

/**
 * Unknown values throw in the transport runtime's PriorityMapping.valueOf, unlike fromValue.
 */
object Priorities {
    /** The priority stored under [value] (its ordinal); unknown values read as the default. */
    fun fromValue(value: Int): Priority = Priority.values().getOrElse(value) { Priority.DEFAULT }
}
