/*
 * Lets ViewModelProvider build the editor's view model with constructor arguments: the activity
 * and a new RecordingRepository.
 */
package mitenia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.mitenia.MiteNiaViewModel
import com.example.voicerecorder.screens.editor.EditorActivity
import data.RecordingRepository

/** Makes the editor's [MiteNiaViewModel] over a repository on the application context. */
class MiteNiaViewModelFactory(private val activity: EditorActivity) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: whatever modelClass is requested, a MiteNiaViewModel is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MiteNiaViewModel(activity, RecordingRepository(activity.applicationContext)) as T
}
