package listeners2

import android.app.Dialog
import android.view.View
import com.example.voicerecorder.screens.player.PlayerActivity

class FinishDialogClickListener(
    private val activity: PlayerActivity,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val a = activity

        // Finishes the player screen, then dismisses the clicked dialog.
        a.finish()
        dialog.dismiss()
    }
}
