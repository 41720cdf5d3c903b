package compat

import android.content.Intent
import android.os.Parcelable
import androidx.core.content.IntentCompat

/** Reads extras in the form each Android version supports. */
object IntentExtras {
    /** The Parcelable stored under [name], or null when there is none. */
    fun readParcelable(intent: Intent, name: String): Parcelable? =
        IntentCompat.getParcelableExtra(intent, name, Parcelable::class.java)
}
