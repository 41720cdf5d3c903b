package app.recording.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import r0.t_2

class PlayerStateListener(
    private val viewModel: RecordingViewModel
) : t_2 {

    override fun onPlaybackStateChanged(state: Int) {
        // 4 is the player's "ended" state
        if (state == 4) {
            viewModel.isPaused = true
            viewModel.isEnded = true
            viewModel.cancelPositionUpdates()
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                delay(50)
                // The player calls and the LiveData write both run on the main thread.
                withContext(Dispatchers.Main) {
                    viewModel.player?.let { localPlayer ->
                        localPlayer.G()
                        val toSeek = localPlayer.q()
                        localPlayer.y
                            .d(toSeek, false)
                            .let { newIndex ->
                                localPlayer.D(
                                    newIndex,
                                    if (newIndex == -1) 2 else 1,
                                    false
                                )
                            }
                    }
                    viewModel.player?.b(0L)
                    // Each path uses its own constant: -224 here, -7234 on stop, -223 on pause.
                    viewModel.position.value = -224
                }
            }
        }
    }
}
