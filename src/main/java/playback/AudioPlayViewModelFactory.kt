package playback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.voicerecorder.screens.player.PlayerActivity
import data.RecordingRepository

/** Makes the player's [AudioPlayViewModel] over a repository on the application context. */
class AudioPlayViewModelFactory(private val activity : PlayerActivity) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        AudioPlayViewModel(activity, RecordingRepository(activity.applicationContext)) as T
}
