/*
 * Two callbacks feed the editor's view model from its MediaPlayer. A tick copies the current
 * position into position, and a completion handler pauses and then reports progress 10. A DAO
 * extension names the amplitude query that the waveform is drawn from.
 */
package app.mitenia

import android.media.MediaPlayer
import app.dao.RecordingDao
import entities.AmplitudeSample

/** The editor's progress tick: publishes the player's position in milliseconds through position. */
class PlaybackListener(private val viewModel: MiteNiaViewModel) : () -> Unit {
    override fun invoke() {
        // With no player, the tick does nothing.
        val player = viewModel.player ?: return
        viewModel.position.value = player.currentPosition
    }
}

/**
 * At the end of the editor's playback: the ticks stop and progress reports 10, on which the editor
 * clears its play marker and shows the play icon again.
 */
class PlaybackCompletionListener(private val viewModel: MiteNiaViewModel) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        viewModel.pause()
        viewModel.progress.value = 10
    }
}

/** The samples the editor's waveform is drawn from: all of the recording's amplitudes, in time order. */
suspend fun RecordingDao.getMarkers(recordingId: String): List<AmplitudeSample> = getAmplitudes(recordingId)
