/*
 * Builds the trash screen's TrashViewModel over a new RecordingRepository, made from the
 * application context rather than the activity.
 */
package trash

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import data.RecordingRepository

/** Makes the trash screen's [TrashViewModel] over a repository on the application context. */
class TrashViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: whatever modelClass asks for, a TrashViewModel comes back.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        TrashViewModel(RecordingRepository(context.applicationContext)) as T
}
