/*
 * Each call builds a new Bundle with one string entry, and createBundle is an alias that forwards
 * to create.
 */
package app.bundles

import android.os.Bundle

/** One-entry bundles: navigation arguments and analytics event parameters. */
object AnalyticsBundles {
    /** A bundle holding [value] under [key]. */
    fun create(key: String, value: String): Bundle {
        val bundle = Bundle()
        bundle.putString(key, value)
        return bundle
    }

    fun createBundle(key: String, value: String): Bundle = create(key, value)
}
