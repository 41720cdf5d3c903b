/*
 * Each of the editor's four saves becomes a class that is itself a suspend function of a
 * CoroutineScope, so an instance can go straight to launch. The constructor captures the view
 * model, recording, range and context in a lambda, and invoke runs that lambda.
 */
package app.mitenia

import android.content.Context
import com.example.voicerecorder.models.MyRecording
import kotlinx.coroutines.CoroutineScope

// The editor's four save jobs, each a block for `launch` that runs one save of the range from
// start to end (milliseconds) of the recording. A function of the scope is one with the scope as
// receiver, which is the form `launch` takes.

/** A block for `launch` that runs [save]; the four jobs below differ only in the save they run. */
abstract class EditorSaveJob(private val save: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is ignored. The save runs in whatever coroutine launch started, and anything it
     * throws goes to that coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = save()
}

/** Trim to the range and save it as a new recording. */
class TrimAsCopyJob(viewModel: MiteNiaViewModel, recording: MyRecording, start: Long, end: Long, context: Context) :
    EditorSaveJob({ viewModel.trimAudioAndSaveAsCopy(context, recording, start, end) })

/** Trim to the range and write it over the recording. */
class TrimSaveChangesJob(viewModel: MiteNiaViewModel, recording: MyRecording, start: Long, end: Long, context: Context) :
    EditorSaveJob({ viewModel.trimAudioAndSaveChanges(context, recording, start, end) })

/** Cut the range out and save the rest as a new recording. */
class CutAndSaveCopy(viewModel: MiteNiaViewModel, recording: MyRecording, start: Long, end: Long, context: Context) :
    EditorSaveJob({ cutAndSaveCopy(viewModel, recording, start, end, context) })

/** Cut the range out and write the rest over the recording. */
class CutAndSaveChanges(viewModel: MiteNiaViewModel, recording: MyRecording, start: Long, end: Long, context: Context) :
    EditorSaveJob({ cutAndSaveChanges(viewModel, recording, start, end, context) })
