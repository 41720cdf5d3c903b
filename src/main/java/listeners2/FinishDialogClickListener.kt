/*
 * Handles a dialog button by finishing the player activity first and then dismissing the dialog it
 * came from.
 */
package listeners2

import android.app.Dialog
import android.view.View
import com.example.voicerecorder.screens.player.PlayerActivity

class FinishDialogClickListener(
    private val activity: PlayerActivity,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
        dialog.dismiss()
    }
}
