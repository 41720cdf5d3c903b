package seek

import android.view.View
import com.example.voicerecorder.screens.player.PlayerActivity
import listeners2.PlayerClickListener

/**
 * The player's rewind button: moves playback five seconds back, the work of the player's rewind
 * click (PlayerClickListener's first action). [type] is the index the player's call passes.
 */
class RewindClickListener(activity: PlayerActivity, private val type: Int) :
    View.OnClickListener by PlayerClickListener(activity, 0)
