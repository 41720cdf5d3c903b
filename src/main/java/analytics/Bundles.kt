/*
 * Each call returns a new Bundle with exactly one string entry, so no Bundle is shared between
 * events.
 */
package analytics

import android.os.Bundle

/** Parameters of the recorder screen's analytics events. */
object Bundles {
    /** The event's parameters: its name is also the parameter key, its description the value. */
    fun eventBundle(name: String, description: String): Bundle {
        val bundle = Bundle()
        bundle.putString(name, description)
        return bundle
    }
}
