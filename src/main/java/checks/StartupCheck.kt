/*
 * Returns the first reason recording can't start, as text for the user. Hardware is checked before
 * permission.
 */
package checks

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.recording.viewmodel.RecordingViewModel

/** What must hold before the recorder screen may start a recording. */
object StartupCheck {

    /** Why recording can't start here (no microphone, no record permission), or null when it can. */
    fun check(context: Context): String? = when {
        // The microphone is checked first, so a device without one reports that even when the
        // permission is also missing.
        !RecordingViewModel.hasMicrophone(context) -> "No microphone on this device"
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED -> "Record permission not granted"
        else -> null
    }
}
