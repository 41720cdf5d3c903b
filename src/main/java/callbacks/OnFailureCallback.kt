/*
 * Logs every failure. Only in mode 2 does it also close the Drive screen, and target must be that
 * screen in that mode.
 */
package callbacks

import android.util.Log
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.google.android.gms.tasks.OnFailureListener

/**
 * A task's failure listener built with a mode: mode 2 is the Drive screen's authorization
 * request, whose failure leaves the screen, as a failed sign-in does.
 */
class OnFailureCallback(private val target: Any, private val mode: Int) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.d("GOOGLE_DRIVE_ACTIVITY", "FAILURE : $exception")
        // Any mode other than 2 only logs.
        if (mode == 2) (target as GoogleDrive).finish()
    }
}
