/*
 * Creates the recording view model for ViewModelProvider and passes its constructor the context
 * and repository given here.
 */
package app.recording.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import data.RecordingRepository

/**
 * Makes the [RecordingViewModel] that the main screen and its recordings tab share. [context] must
 * also be a LifecycleOwner (the activity), as the view model observes the tags through it.
 */
class PlayViewModelFactory(
    private val context: Context,
    private val repository: RecordingRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a request for a supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(RecordingViewModel::class.java)) {
            return RecordingViewModel(context, repository) as T
        }
        // A request for any other class fails here rather than returning a mismatched object.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
