/*
 * When a MediaPlayer finishes, this marks the view model paused and stops its progress polling on
 * the calling thread, then runs onPlaybackCompleted on the IO dispatcher in the view model's
 * scope.
 */
package trash

import android.media.MediaPlayer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaybackCompletionListener(
    private val viewModel: TrashViewModel
) : MediaPlayer.OnCompletionListener {


    override fun onCompletion(player: MediaPlayer?) {
        viewModel.isPaused = true
        viewModel.stopProgressUpdates()
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            onPlaybackCompleted(viewModel)
        }
    }
}
