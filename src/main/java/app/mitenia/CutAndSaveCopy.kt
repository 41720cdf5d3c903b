package app.mitenia

import android.content.Context
import app.common.SaveResult
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cutAndSaveCopy(
    cutVM: MiteNiaViewModel,
    setRec: MyRecording,
    start: Long,
    end: Long,
    context: Context
) {
    // An invalid range returns before the repository is called. It reports the same tag 5 as the
    // cut result.
    if (!cutVM.isCutRangeValid(setRec.filePath, start, end)) {
        withContext(Dispatchers.Main) {
            cutVM.messages.value = SaveResult.SaveResultError(
                5,
                context.getString(R.string.invalid_timestamps)
            )
        }
        return
    }

    val e = cutVM.repository.cutAudioAndSave(start, end, setRec)
    // LiveData.value may only be set on the main thread. A non-null e is the error message.
    withContext(Dispatchers.Main) {
        cutVM.messages.value = if (e != null) {
            SaveResult.SaveResultError(5, e)
        } else {
            SaveResult.SaveResultFinished(5)
        }
    }
}
