/*
 * Holds the state of a recording editor: one MediaPlayer for playback, a PlaybackController for
 * progress ticks, and lists and LiveData fed by the repository. Tags and recording names are
 * mirrored from DAO observers bound to the activity's lifecycle. loadRecording replaces the player
 * and publishes the markers that fit the recording. play does nothing while player is null, so
 * playback needs a successful loadRecording first.
 */
package app.mitenia

import android.media.MediaPlayer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import entities.AmplitudeSample
import app.common.SaveResult
import app.recording.PlaybackController
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.models.TagModel
import com.example.voicerecorder.screens.editor.EditorActivity
import data.RecordingRepository
import kotlinx.coroutines.delay

class MiteNiaViewModel(activity: EditorActivity, val repository: RecordingRepository): ViewModel() {
    val messages: MutableLiveData<SaveResult> = MutableLiveData<SaveResult>()
    val markers = MutableLiveData<ArrayList<AmplitudeSample>>()
    val tags: ArrayList<TagModel> = ArrayList()
    val recordingNames: ArrayList<String> = ArrayList()
    val position = MutableLiveData<Int>()

    /**
     * The activity is the lifecycle owner, so both observers stop delivering once it is destroyed;
     * each delivery replaces the mirrored list wholesale.
     */
    init {
        repository.recordingDao.run {
            observeTags().observe(
                activity,
                Observer { list ->
                    tags.clear()
                    tags.addAll(list)
                }
            )

            observeRecordings().observe(
                activity,
                Observer(RecordingsUpdater(this@MiteNiaViewModel))
            )
        }
    }

    var player: MediaPlayer? = null
    private val progressTicks = PlaybackController(activity, PlaybackListener(this))
    val progress = MutableLiveData<Int>()

    /**
     * Opens a separate player just to read the file's duration, leaving the playback player
     * untouched.
     */
    suspend fun isCutRangeValid(filePath: String, startMs: Long, endMs: Long): Boolean {
        val mediaPlayer = MediaPlayer()
        val duration = try {
            mediaPlayer.setDataSource(filePath)
            mediaPlayer.prepare()
            // Must ensure that we have timestamp from file
            delay(100)
            mediaPlayer.duration.toLong()
        } finally {
            // Released however the check ends, so each check frees its own player.
            mediaPlayer.release()
        }

        // Example: with a duration of 60000 ms, 1000..5000 passes, while an end of 60000 fails
        // because until excludes the duration, and equal start and end fail too.
        return startMs in 0 until duration && endMs in 0 until duration && endMs > startMs
    }

    /**
     * Exceptions from stop or release are printed rather than rethrown.
     */
    override fun onCleared() {
        try {
            player?.stop()
            player?.release()
            progressTicks.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The player under the name the editor's seek uses. */
    val mediaPlayer: MediaPlayer? get() = player

    /** Plays from [fromMs] milliseconds, with the progress ticks running. */
    fun play(fromMs: Long) {
        val mediaPlayer = player ?: return
        mediaPlayer.seekTo(fromMs.toInt())
        mediaPlayer.start()
        progressTicks.startUpdates()
    }

    /** [pause] under the name the editor's stop callback uses. */
    fun pausePlayback() = pause()

    fun pause() {
        player?.pause()
        // Releasing the controller stops progress ticks; play restarts them with startUpdates.
        progressTicks.release()
    }

    // Loads the markers of the recording and prepares a fresh player; returns an error message or null
    suspend fun loadRecording(recording: MyRecording): String? {
        val loadedMarkers = ArrayList<AmplitudeSample>()
        try {
            loadedMarkers.addAll(repository.recordingDao.getMarkers(recording.id))
            // The old player and its ticks are released first; a failure here is printed, and the
            // new player still replaces the old one.
            if (player != null) {
                try {
                    player?.stop()
                    player?.release()
                    progressTicks.release()
                    player = null
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val newPlayer = MediaPlayer()
            player = newPlayer
            newPlayer.setDataSource(recording.filePath)
            // The completion listener is attached before prepare, and a throw from setDataSource
            // or prepare leaves player set to the unprepared instance.
            player?.setOnCompletionListener(PlaybackCompletionListener(this))
            player?.prepare()
            if (loadedMarkers.isNotEmpty()) {
                val duration = player?.duration?.toLong() ?: 0L
                // Drop markers that lie beyond the end of the recording
                while (loadedMarkers.isNotEmpty() && duration < loadedMarkers[loadedMarkers.lastIndex].timeMs) {
                    loadedMarkers.removeAt(loadedMarkers.lastIndex)
                }
            }
            // postValue lets this suspend function publish from a thread other than the main one.
            markers.postValue(loadedMarkers)
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return e.message
        }
    }
}
