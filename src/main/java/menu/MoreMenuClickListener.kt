/*
 * Builds a new options dialog on every tap of the player's more button. It passes the activity's
 * inflater, the recording currently shown and the activity's menu listener.
 */
package menu

import android.view.View
import app.dialogs2.PlayerOptionsDialog
import com.example.voicerecorder.screens.player.PlayerActivity

/**
 * The player's more button: opens the recording's options sheet (details, edit, rename, share,
 * ringtone, delete...), answered by the player's menu listener. [type] is the index the
 * player's call passes.
 */
class MoreMenuClickListener(private val activity: PlayerActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        PlayerOptionsDialog(activity, activity.layoutInflater, activity.recording, activity.menuListener).dialog.show()
    }
}
