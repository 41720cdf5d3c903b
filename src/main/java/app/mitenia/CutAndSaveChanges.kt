package app.mitenia

import android.content.Context
import app.common.SaveResult
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun cutAndSaveChanges(
    cutVM: MiteNiaViewModel,
    setRec: MyRecording,
    start: Long,
    end: Long,
    context: Context
) {
    // An invalid range is reported with tag 5, while the cut result below uses tag 7.
    if (!cutVM.isCutRangeValid(setRec.filePath, start, end)) {
        withContext(Dispatchers.Main) {
            cutVM.messages.value = SaveResult.SaveResultError(
                5,
                context.getString(R.string.invalid_timestamps)
            )
        }
        return
    }

    val e = cutVM.repository.cutAudioAndSaveCopy(context, start, end, setRec)
    // LiveData.value may only be set on the main thread. A non-null e is the error message.
    withContext(Dispatchers.Main) {
        cutVM.messages.value = if (e != null) {
            SaveResult.SaveResultError(7, e)
        } else {
            SaveResult.SaveResultFinished(7)
        }
    }
}
