// Stand-in for PremiumHelper's R8-named v8.b_2 (privacy options of the consent form), which no
// registry serves. There is no consent form here, so nothing opens.
package v8

import android.content.Context
import android.util.Log

/** The consent form's privacy options. */
object b_2 {
    fun a(context: Context) {
        Log.d("PremiumHelper", "no privacy options to show")
    }
}
