/*
 * Validates a cut range against the recording's length, hands it to the repository's
 * cutAudioAndSave, and posts the result to the view model's messages on the main thread.
 */
package app.mitenia

import android.content.Context
import app.common.SaveResult
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cutAndSaveCopy(
    viewModel: MiteNiaViewModel,
    recording: MyRecording,
    start: Long,
    end: Long,
    context: Context
) {
    // A failed range check posts the invalid_timestamps error and returns, so the repository is
    // never asked to cut.
    if (!viewModel.isCutRangeValid(recording.filePath, start, end)) {
        withContext(Dispatchers.Main) {
            viewModel.messages.value = SaveResult.SaveResultError(
                5,
                context.getString(R.string.invalid_timestamps)
            )
        }
        return
    }

    val error = viewModel.repository.cutAudioAndSave(start, end, recording)
    // LiveData.value may only be set on the main thread. A non-null error is the error message.
    withContext(Dispatchers.Main) {
        viewModel.messages.value = if (error != null) {
            SaveResult.SaveResultError(5, error)
        } else {
            // Success and failure both carry code 5.
            SaveResult.SaveResultFinished(5)
        }
    }
}
