/*
 * Handles the end of a recording. With repeatMode 1 it rewinds and restarts the view model's
 * current player and sets state 1. Otherwise it rewinds the finished player, stops progress ticks
 * and sets state 3, finished.
 */
package playback

import android.media.MediaPlayer

class PlaybackCompletionListener(private val viewModel : AudioPlayViewModel, private val player : MediaPlayer) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(completedPlayer: MediaPlayer?) {
        //if set replay
        if(viewModel.repeatMode == 1) {
            viewModel.mediaPlayer?.seekTo(0)
            viewModel.mediaPlayer?.start()
            viewModel.playState = 1
            viewModel.playStateLiveData.value = 1

        }
        else {
            player.seekTo(0)
            viewModel.playbackController.stopUpdates()
            viewModel.playState = 3
            viewModel.playStateLiveData.value = 3
        }
    }
}
