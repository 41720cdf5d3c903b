/*
 * Moves each recording's amplitude samples from its amps file on disk into the database. When that
 * is done, it marks the move as finished in preferences and closes the main screen's loading
 * sheet. checkRecordings is a suspend function that CheckRecordingsTask runs. It loads every
 * recording through the DAO. For each recording whose audio and amps files both exist, it reads
 * the samples with AudioFileManager, inserts one AmplitudeSample row per entry, and then deletes
 * the amps file. Any exception stops the whole pass at that point.
 */
package listeners

import android.content.SharedPreferences
import android.util.Log
import androidx.core.content.edit
import com.example.voicerecorder.screens.main.MainActivity
import app.dao.RecordingDao
import entities.AmplitudeSample
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.recording.AudioFileManager
import java.io.File

suspend fun checkRecordings(
    recordingDao: RecordingDao,
    audioFileManager: AudioFileManager,
    preferences: SharedPreferences,
    activity: MainActivity
) {
    try {
        // All recordings are loaded in one call. An empty list skips the loop and goes straight to
        // writing the marker.
        val recordings = recordingDao.getAllRecordings()
        Log.d(
            "MAIN_ACTIVITY",
            "RECORDINGS : $recordings"
        )
        // Recordings missing either the audio file or the amps file are skipped and their files
        // left untouched.
        for (recording in recordings) {
            val audioFile = File(recording.filePath)
            val ampsFile = File(recording.ampsPath)
            if (audioFile.exists() && ampsFile.exists()) {
                // Rows are inserted one call at a time. For example, a file with 300 entries makes
                // 300 insertAmplitude calls before it is deleted.
                val ampsEntries = audioFileManager.readAmplitudes(
                    File(
                        recording.ampsPath
                    )
                )
                val ampsEntriesLength = ampsEntries.size
                Log.d(
                    "MAIN_ACTIVITY", "Ading Amps Of RECORDING : $recording" +
                            " , ampsCount: $ampsEntriesLength"
                )
                for (amp in ampsEntries) {
                    // Each row is tied to its recording through recording.id; the fourth argument
                    // is passed as null.
                    val sample = AmplitudeSample(amp.time, amp.amplitude, amp.isMarked, null, recording.id)
                    recordingDao.insertAmplitude(
                        sample
                    )
                }
                // Deleted only after all of its rows are inserted; an exception before this leaves
                // the file on disk.
                File(recording.ampsPath).delete()
            }
        }
        // Reached only when every recording is processed; any exception skips this marker and goes
        // to the catch.
        preferences.edit {
            // Marker written under SHOULD_UPDATE_AMPS.
            putString("SHOULD_UPDATE_AMPS", "UPDATED")
        }
        withContext(Dispatchers.IO) {
            if (activity.loadingSheet?.isShowing == true)
                activity.loadingSheet?.dismiss()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // The loading sheet is dismissed on failure too, so it never stays open.
        withContext(Dispatchers.Main) {
            if (activity.loadingSheet?.isShowing == true)
                activity.loadingSheet?.dismiss()
        }

    }
}
