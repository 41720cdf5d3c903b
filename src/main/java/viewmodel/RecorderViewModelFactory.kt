/*
 * Hands out a RecorderViewModel built on the given context, for any requested class.
 */
package viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.recorder.viewmodel.RecorderViewModel

/** Makes the recorder screen's [RecorderViewModel] for [context]. */
class RecorderViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, and the context is passed as given, not as its application context.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = RecorderViewModel(context) as T
}
