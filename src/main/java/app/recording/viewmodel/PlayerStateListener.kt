/*
 * Handles the player reaching its end. It marks the view model paused and ended and stops position
 * polling. After a short delay it rewinds the player without resuming it and publishes -224 on the
 * main thread.
 */
package app.recording.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.media3.common.Player

class PlayerStateListener(
    private val viewModel: RecordingViewModel
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) {
            // isPaused is set before polling is cancelled, so positionUpdater, which reposts only
            // while playing and not paused, would also stop on its next run.
            viewModel.isPaused = true
            viewModel.isEnded = true
            viewModel.cancelPositionUpdates()
            // The IO coroutine only waits. The player and the LiveData are touched after switching
            // to Main, since setValue must run on the main thread.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                delay(50)
                withContext(Dispatchers.Main) {
                    viewModel.player?.let { localPlayer ->
                        // Stay stopped at the end rather than play on.
                        localPlayer.playWhenReady = false
                    }
                    viewModel.player?.seekTo(0L)
                    viewModel.position.value = -224
                }
            }
        }
    }
}
