/*
 * Validates a trim range for the recording's file, then calls the repository's
 * trimAudioAndSaveChanges and posts the result to messages, switching to the main dispatcher only
 * for that write.
 */
package app.mitenia

import android.content.Context
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import app.common.SaveResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MiteNiaViewModel.trimAudioAndSaveChanges(
    context: Context,
    recording: MyRecording,
    startTime: Long,
    endTime: Long
) {
    if (!isCutRangeValid(recording.filePath, startTime, endTime)) {
        withContext(Dispatchers.Main) {
            messages.value = SaveResult.SaveResultError(
                5,
                context.getString(R.string.caption_invalid_range)
            )
        }
        // An invalid range posts error code 5 and ends here, so the repository never sees it.
        return
    }

    val error = repository.trimAudioAndSaveChanges(startTime, endTime, recording)

    withContext(Dispatchers.Main) {
        // Null means success, posted as SaveResultFinished(6); a non-null message becomes
        // SaveResultError(6).
        messages.value = error?.let {
            SaveResult.SaveResultError(
                6,
                error
            )
        } ?: SaveResult.SaveResultFinished(6)
    }
}
