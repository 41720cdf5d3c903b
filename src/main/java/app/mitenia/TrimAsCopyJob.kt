/*
 * Checks a trim range against the recording's file, has the repository trim it, and posts the
 * outcome to messages on the main dispatcher; only the messages write is switched to Main, while
 * the repository call runs on the caller's dispatcher.
 */
package app.mitenia

import android.content.Context
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import app.common.SaveResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MiteNiaViewModel.trimAudioAndSaveAsCopy(
    context: Context,
    recording: MyRecording,
    startTime: Long,
    endTime: Long
) {
    val cutRangeValid = isCutRangeValid(recording.filePath, startTime, endTime)
    if (!cutRangeValid) {
        withContext(Dispatchers.Main) {
            messages.value = SaveResult.SaveResultError(
                5,
                context.getString(R.string.caption_invalid_range)
            )
        }
        // Returning here means an invalid range never reaches the repository and only yields the
        // code 5 error.
        return
    }

    val error = repository.trimAndSaveChanges(startTime, endTime, recording)

    withContext(Dispatchers.Main) {
        // A null result counts as success and becomes SaveResultFinished(4); any returned text is
        // wrapped as SaveResultError(4).
        messages.value = error?.let {
            SaveResult.SaveResultError(
                4,
                error
            )
        } ?: SaveResult.SaveResultFinished(4)
    }
}
