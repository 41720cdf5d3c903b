/*
 * Handles a click by sending the recorder activity back to the main screen, then dismissing the
 * given dialog.
 */
package app.recorder.listeners

import android.app.Dialog
import android.view.View
import com.example.voicerecorder.screens.recorder.RecorderActivity

class DismissDialogClickListener (val activity: RecorderActivity, val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.navigateToMain()
        dialog.dismiss()
    }
}
