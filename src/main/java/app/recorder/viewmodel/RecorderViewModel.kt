/*
 * Three jobs share one repository: mirroring the tag list and taken names from DAO LiveData,
 * holding amplitude samples loaded on demand, and running one MediaPlayer for listening back. The
 * player's position goes to the listener every 100 ms on the main looper. Every playback start
 * passes through stopPlayer, and playerState decides what pause, resumeFrom and syncState do. The
 * observers are added with observeForever in init and removed in onCleared, which ties them to
 * this view model's life.
 */
package app.recorder.viewmodel

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.playfragment.callbacks.PlaybackEventHandler
import com.example.voicerecorder.models.TagModel
import data.RecordingRepository
import entities.AmplitudeSample
import kotlinx.coroutines.launch

/**
 * The recorder screen's state: the samples of the recording being made, the tags and names the
 * save sheet offers, and a player for listening back to the paused recording.
 */
class RecorderViewModel(context: Context) : ViewModel() {

    /** Told of playback: its position (ms), its level, and its start with the file's length. */
    interface Listener {
        fun onProgressChanged(progress: Int)
        fun onAmplitude(amp: Int)
        fun onStarted(duration: Int)
    }

    /**
     * Given the application context rather than the passed one, so the repository keeps no
     * reference to the screen.
     */
    val repository = RecordingRepository(context.applicationContext)

    var listener: Listener? = null

    /** The samples last loaded with [loadSamples], in time order. */
    var amplitudes = ArrayList<AmplitudeSample>()

    /** Cleared by the pause button, so the next pause reloads the samples from the database. */
    var amplitudesLoaded = false

    var isRecording = false

    val tags = ArrayList<TagModel>()

    /** Names already taken, so the save sheet can refuse a duplicate. */
    val recordingNames = ArrayList<String>()

    private val tagsObserver = Observer<List<TagModel>> { PlaybackEventHandler(this, 1).invoke(it) }
    /**
     * Cleared and refilled on each emission, so the list mirrors the latest names.
     */
    private val namesObserver = Observer<List<String>> {
        recordingNames.clear()
        recordingNames.addAll(it)
    }

    private var player: MediaPlayer? = null
    private var playerState = PLAYER_IDLE
    private val progressHandler = Handler(Looper.getMainLooper())

    // Reports the playback position every 100 ms, one waveform bar.
    private val progressTask = object : Runnable {
        override fun run() {
            // The task ends itself when there is no player or playback is not playing, so pausing
            // stops the reports without removing the callback.
            val current = player ?: return
            if (playerState != PLAYING) return
            listener?.onProgressChanged(current.currentPosition)
            progressHandler.postDelayed(this, 100L)
        }
    }

    private val tagsLiveData = repository.recordingDao.observeTags()
    private val namesLiveData = repository.recordingDao.observeRecordingNames()

    init {
        tagsLiveData.observeForever(tagsObserver)
        namesLiveData.observeForever(namesObserver)
    }

    /** Reads the recording's stored samples into [amplitudes]; call it off the main thread. */
    suspend fun loadSamples(recordingId: String) {
        // Assigns a new list rather than filling the old one, so anything still holding the old
        // list keeps the old samples.
        amplitudes = ArrayList(repository.recordingDao.getAmplitudes(recordingId))
        amplitudesLoaded = true
    }

    /** Unmarks the sample at [duration] ms, the flag the user removed. */
    fun removeFlag(recordingId: String, duration: Long) {
        viewModelScope.launch { repository.recordingDao.unmarkAmplitude(recordingId, duration) }
    }

    /** Plays [path] from [startMillis]; the listener follows its position. */
    fun startPlayer(path: String, startMillis: Int) {
        // Any earlier player is stopped and released first, so at most one player exists.
        stopPlayer()
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            mediaPlayer.seekTo(startMillis)
            mediaPlayer.setOnCompletionListener { stopPlayer() }
            mediaPlayer.start()
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure, the new player is released and the state stays idle from the
            // stopPlayer call above.
            mediaPlayer.release()
            return
        }
        // Stored only after start succeeded, so the field never holds a player that failed to
        // prepare.
        player = mediaPlayer
        playerState = PLAYING
        listener?.onStarted(mediaPlayer.duration)
        progressHandler.post(progressTask)
    }

    /** "playing_x", "paused_x" or "player_idle". */
    fun getPlayerState(): String = playerState

    fun currentState(): String = getPlayerState()

    fun pausePlayer() {
        if (playerState != PLAYING) return
        player?.pause()
        playerState = PAUSED
    }

    fun pausePlayback() = pausePlayer()

    fun pause() = pausePlayer()

    /** Set when the user asked a paused playback to go on. */
    var resumeRequested = false

    /** Whether a playback start is still awaited; cleared once a paused playback resumes. */
    var isPlaying = false

    /** Restarts the position reports of a resumed playback. */
    inner class ProgressTimer {
        fun start() {
            // Removing before posting keeps a single chain of reports, even if a report is still
            // scheduled.
            progressHandler.removeCallbacks(progressTask)
            progressHandler.post(progressTask)
        }
    }

    /** Follows the playback position of a resumed playback. */
    val timer = ProgressTimer()

    /** Goes on with a paused playback from [startMillis]. */
    fun resumeFrom(startMillis: Int) {
        // Does not restart the reports, so timer.start must follow it. If the task were started
        // before this call, it would find the state still PAUSED and end at once.
        val current = player ?: return
        if (playerState != PAUSED) return
        current.seekTo(startMillis)
        current.start()
        playerState = PLAYING
    }

    fun stopPlayer() {
        // The task is removed first so that no report reads a released player.
        progressHandler.removeCallbacks(progressTask)
        player?.run {
            try {
                // MediaPlayer.stop throws IllegalStateException in some states, and catching it
                // lets release run anyway.
                stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            release()
        }
        player = null
        playerState = PLAYER_IDLE
    }

    /** Recording and playback never run together: any playback ends before a recording command. */
    fun syncState() {
        if (playerState != PLAYER_IDLE) stopPlayer()
    }

    override fun onCleared() {
        stopPlayer()
        // Observers added with observeForever follow no lifecycle, so only these calls end them.
        tagsLiveData.removeObserver(tagsObserver)
        namesLiveData.removeObserver(namesObserver)
        super.onCleared()
    }

    companion object {
        const val PLAYING = "playing_x"
        // The play button's listener compares the state with "paused_x".
        const val PAUSED = "paused_x"
        const val PLAYER_IDLE = "player_idle"
    }
}
