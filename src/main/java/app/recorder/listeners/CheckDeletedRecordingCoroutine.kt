/*
 * Checks, from a coroutine, whether the recording saved for continuation still has its file on
 * disk. The id is read from the CONTINUE_REC_SP key in MY_SHARED_PREFS and looked up through the
 * recording DAO on the caller's dispatcher. The file check and any reaction then run on the main
 * thread.
 */
package app.recorder.listeners

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import androidx.core.content.ContextCompat
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

//coroutine to check if continue rec file is deleted
suspend fun RecorderActivity.checkIfContinuedRecordingFileIsDeleted() {


    //if the continued recording's file is missing, mark the activity as paused and stop the service
    val continueRecordingID = getSharedPreferences("MY_SHARED_PREFS", MODE_PRIVATE).getString("CONTINUE_REC_SP", null)

    // With no stored id there is no lookup, so record stays null and nothing below runs.
    val record : MyRecording? = if (continueRecordingID != null){
        viewModel.repository.recordingDao.getRecordingById(continueRecordingID)
    } else {
        null
    }
    withContext(Dispatchers.Main){
        if(record != null) {
            val recordFile = File(record.filePath)
            if (!recordFile.exists()) {
                // When the file is gone, the activity is marked paused before the service is sent
                // stop_service.
                isPaused = true
                val stopServiceIntent = Intent(this@checkIfContinuedRecordingFileIsDeleted, AudioRecorderService::class.java).apply {
                    putExtra("COMMAND_HEADER", "stop_service")
                }

                ContextCompat.startForegroundService(applicationContext, stopServiceIntent)
            }
        }
    }

}
