/*
 * Shows the editor's playback speeds and applies the chosen one to the view model's player. The
 * base adapter calls bindItem to fill in each row's text and updatePayload to change its color
 * when the selection moves. It calls onItemSelected with the picked item, whose itemId is the
 * speed passed to PlaybackParams.
 */
package app.ui.listeners

import android.graphics.Color
import android.media.PlaybackParams
import android.view.LayoutInflater
import android.view.ViewGroup
import app.recordings.BaseBindingAdapter
import app.recordings.GenericItem
import com.example.voicerecorder.screens.editor.EditorActivity
import app.databinding.SpeedItemBinding

/**
 * The base adapter runs in single choice (click mode 1), with position 2 chosen at the start.
 */
class SpeedListAdapter(
    private val activity: EditorActivity,
    items: List<GenericItem<Float>>
) : BaseBindingAdapter<GenericItem<Float>, SpeedItemBinding>(
    clickMode = 1, selectedPosition = 2, list = items
) {

    override fun bindItem(position: Int, item: GenericItem<Float>, binding: SpeedItemBinding) {
        binding.speedText.apply {
            // Each row starts with the unselected color that updatePayload also uses, so a freshly
            // bound row looks deselected.
            setTextSize(16f)
            setTextColor(Color.parseColor("#969696"))
            text = item.text1
        }
    }

    override fun createBinding(
        parent: ViewGroup,
        viewType: Int
    ): SpeedItemBinding {
        return SpeedItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    }

    /**
     * If the player is null, the safe calls do nothing. When the player is not playing, pause() is
     * called right after the new params are set, so the change leaves it paused.
     */
    override fun onItemSelected(item: GenericItem<Float>, clickMode: Int) {
        val speed = item.itemId
        val viewModel = activity.viewModel
        try {
            val params = PlaybackParams().apply {
                setSpeed(speed)
            }
            if (viewModel.player?.isPlaying != true) {
                viewModel.player?.apply {
                    playbackParams = params
                    pause()
                }
            } else {
                viewModel.player?.apply {
                    playbackParams = params
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Only the text color changes: the highlight color for the selected row and the bindItem color
     * for every other row.
     */
    override fun updatePayload(
        shouldSelect: Boolean,
        binding: SpeedItemBinding,
        item: GenericItem<Float>
    ) {
        binding.apply {
            if (shouldSelect) {
                speedText.setTextColor(Color.parseColor("#FF1537"))
            } else {
                speedText.setTextColor(Color.parseColor("#969696"))
            }
        }
    }
}
