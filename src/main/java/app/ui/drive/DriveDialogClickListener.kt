/*
 * Opens the sign-out confirmation on GoogleDrive when a network connection is available, and
 * otherwise shows a connect-internet toast. The click returns at once while ClickGuard.locked is
 * set; otherwise it sets the lock and posts ClickGateResetTask to run after 1000 ms.
 */
package app.ui.drive

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import app.analytics.isNetworkConnected
import app.utils.ClickGuard
import app.dialogs.ConfirmDialog
import app.recording.ClickGateResetTask
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.drive.GoogleDrive

class DriveDialogClickListener(
    private val drive: GoogleDrive
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (ClickGuard.locked) return
        ClickGuard.locked = true

        Handler(Looper.getMainLooper()).postDelayed(
            ClickGateResetTask(),
            1000L
        )

        // The dialog's confirm button is wired to drive.signOutListener, so signing out is left to
        // that listener. Offline, no dialog appears and only the toast shows.
        if (drive.isNetworkConnected()) {
            val inflater = drive.layoutInflater

            ConfirmDialog(
                drive,
                inflater,
                drive.getString(R.string.dialog_sign_out_title_new),
                drive.getString(R.string.cl_sign_out),
                drive.getString(R.string.sign_out),
                drive.getString(R.string.cancel_new),
                drive.signOutListener
            ).show()

        } else {
            Toast.makeText(
                drive.applicationContext,
                drive.getString(R.string.connect_internet),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
