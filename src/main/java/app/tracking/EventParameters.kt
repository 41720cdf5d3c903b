/*
 * Builds a one-entry Bundle that holds value under name, for use as an event's parameters.
 */
package app.tracking

import android.os.Bundle

/** The parameters bundle of an analytics event: the event name is also the parameter key. */
fun logEventSuccess(name: String, value: String): Bundle {
    val bundle = Bundle()
    bundle.putString(name, value)
    return bundle
}
