/*
 * Holds the four dependencies that checkRecordings needs, so the main screen can start the
 * amplitude move with a single run() call from a coroutine.
 */
package listeners

import android.content.SharedPreferences
import app.dao.RecordingDao
import app.recording.AudioFileManager
import com.example.voicerecorder.screens.main.MainActivity

/** The main screen's start-up check of the recordings' amplitude files, run as one task. */
class CheckRecordingsTask(
    private val recordingDao: RecordingDao,
    private val audioFileManager: AudioFileManager,
    private val preferences: SharedPreferences,
    private val activity: MainActivity
) {
    /**
     * Suspends until every recording has been handled and the loading sheet is closed.
     */
    suspend fun run() = checkRecordings(recordingDao, audioFileManager, preferences, activity)
}
