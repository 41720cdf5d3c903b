/*
 * Gives ViewModelProvider a way to build AudioPlayViewModel with the player activity and a
 * repository created on that activity.
 */
package playback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.voicerecorder.screens.player.PlayerActivity
import data.RecordingRepository

/**
 * Makes the player's [AudioPlayViewModel] over a repository on the activity itself: the
 * repository's share starts the chooser from its context, which must be an activity.
 */
class AudioPlayViewModelFactory(private val activity : PlayerActivity) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: any modelClass requested gets an AudioPlayViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AudioPlayViewModel(activity, RecordingRepository(activity)) as T
}
