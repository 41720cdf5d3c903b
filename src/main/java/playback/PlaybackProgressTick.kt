/*
 * A function object that the player calls repeatedly to publish the playback position.
 */
package playback

/**
 * The player's progress tick: publishes the current playback position in milliseconds through
 * progressLiveData, which the player screen observes to move its time label and waveform.
 */
class PlaybackProgressTick(private val viewModel : AudioPlayViewModel) : () -> Unit {
    override fun invoke() {
        // With no media player, the tick does nothing and the last published position stays.
        val position = viewModel.mediaPlayer?.currentPosition ?: return
        viewModel.progressLiveData.value = position
    }
}
