package app.mitenia

import android.content.Context
import com.example.voicerecorder.models.MyRecording
import kotlinx.coroutines.CoroutineScope

// The editor's four save jobs, each a block for `launch` that runs one save of the range from
// start to end (milliseconds) of the recording. A function of the scope is one with the scope as
// receiver, which is the form `launch` takes.

/** Trim to the range and save it as a new recording. */
class TrimAsCopyJob(
    private val viewModel: MiteNiaViewModel,
    private val recording: MyRecording,
    private val start: Long,
    private val end: Long,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        viewModel.trimAudioAndSaveAsCopy(context, recording, start, end)
}

/** Trim to the range and write it over the recording. */
class TrimSaveChangesJob(
    private val viewModel: MiteNiaViewModel,
    private val recording: MyRecording,
    private val start: Long,
    private val end: Long,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        viewModel.trimAudioAndSaveChanges(context, recording, start, end)
}

/** Cut the range out and save the rest as a new recording. */
class CutAndSaveCopy(
    private val viewModel: MiteNiaViewModel,
    private val recording: MyRecording,
    private val start: Long,
    private val end: Long,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = cutAndSaveCopy(viewModel, recording, start, end, context)
}

/** Cut the range out and write the rest over the recording. */
class CutAndSaveChanges(
    private val viewModel: MiteNiaViewModel,
    private val recording: MyRecording,
    private val start: Long,
    private val end: Long,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = cutAndSaveChanges(viewModel, recording, start, end, context)
}
