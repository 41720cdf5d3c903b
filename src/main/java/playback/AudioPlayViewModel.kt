/*
 * Holds one MediaPlayer for the player screen and drives it: loadRecording builds and starts a
 * player for a path, play and pausePlayback toggle it, and setPlaybackSpeed changes its rate. Each
 * change writes playState and mirrors it into playStateLiveData, while playbackController ticks
 * progress only during playback. In init, two DAO streams observed against the activity keep
 * recordingNames and tags current. PlaybackCompletionListener, attached to each loaded player,
 * chooses between looping and finishing. Samples in entries feed the flag list, and those in
 * entriesById are written back by refreshEntries.
 */
package playback

import android.annotation.SuppressLint
import android.content.Context.MODE_PRIVATE
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.recording.PlaybackController
import com.example.voicerecorder.models.TagModel
import com.example.voicerecorder.models.FlagModel
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.player.setUpDataCoroutine
import com.example.voicerecorder.screens.player.PlayerActivity
import entities.AmplitudeSample
import data.RecordingRepository

@SuppressLint("InvalidWakeLockTag")
class AudioPlayViewModel(private val activity : PlayerActivity, val repository: RecordingRepository) : ViewModel(){


    /**
     * Path of the loaded recording; setPlaybackSpeed reopens this path when it has to rebuild the
     * player.
     */
    var currentPath : String? = null
    var mediaPlayer : MediaPlayer? = null
    var echoCanceler : AcousticEchoCanceler? = null
    var noiseSuppressor : NoiseSuppressor? = null
    var gainControl : AutomaticGainControl? = null
    /**
     * Read by PlaybackCompletionListener: 1 loops the recording, and any other value ends playback
     * at completion.
     */
    var repeatMode = 0
    val entries = ArrayList<AmplitudeSample>()
    /**
     * Samples keyed by an int id; refreshEntries writes each value here back through the DAO.
     */
    val entriesById = HashMap<Int, AmplitudeSample>()

    var recordingNames : Array<String> = arrayOf()

    /**
     * Ticks start in play and loadRecording and stop on pause, completion in non-repeat mode, and
     * onCleared.
     */
    val playbackController = PlaybackController(activity, PlaybackProgressTick(this))
    val progressLiveData = MutableLiveData<Int>()
    val playStateLiveData = MutableLiveData<Int>()
    // 1: playing, 2: paused, 3: finished
    var playState = 2
    val tags = ArrayList<TagModel>()

    /**
     * Both observers are tied to the activity's lifecycle, so they get updates only while it is
     * active. The LiveData values are seeded here so observers first see progress 0 and the paused
     * state.
     */
    init {
        val dao = repository.recordingDao
        dao.observeRecordings().observe(activity, FunctionObserver(RecordingNamesUpdater(this)))
        progressLiveData.value = 0
        playStateLiveData.value = playState
        dao.observeTags().observe(activity, FunctionObserver(TagsUpdater(this)))
    }

    /**
     * Stops and releases the player before dropping the reference, then halts progress ticks.
     */
    override fun onCleared() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        playbackController.stopUpdates()
        mediaPlayer = null
    }

    fun setPlaybackSpeed(playbackSpeed : Float){
        try {
            val param = PlaybackParams()
            param.speed = playbackSpeed
            // A non-zero speed set on a paused or unstarted player can start it, so the pause
            // keeps it still. With no player, both calls do nothing.
            if(!(mediaPlayer!=null && mediaPlayer!!.isPlaying)) {
                mediaPlayer?.playbackParams = param
                mediaPlayer?.pause()
            } else mediaPlayer?.playbackParams = param

        } catch (e : Exception){
            // Recovery path: remembers the position, discards the player and, if one existed,
            // rebuilds it from currentPath at the new speed, seeks back and starts playing.
            val currentPosition = mediaPlayer?.currentPosition
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
            if(currentPosition!=null) {
                val player = MediaPlayer()
                player.setDataSource(currentPath)
                mediaPlayer = player
                player.prepare()
                val param = PlaybackParams()
                param.speed = playbackSpeed
                mediaPlayer?.playbackParams = param
                mediaPlayer?.seekTo(currentPosition)
                mediaPlayer?.start()
            }
            e.printStackTrace()
        }
    }
    /**
     * Stopping ticks keeps the progress bar still while paused.
     */
    fun pausePlayback() {
        mediaPlayer?.pause()
        playbackController.stopUpdates()
        playState = 2
        playStateLiveData.value = playState
    }
    fun play() {


        mediaPlayer?.let {

            // Being within the last 500 ms counts as finished. For example, at 9,700 ms of a
            // 10,000 ms clip, playback restarts from 0 rather than ending at once.
            if(it.currentPosition>(it.duration-500)) it.seekTo(0)

        }


        mediaPlayer?.start()

        playState = 1
        playStateLiveData.value = playState
        playbackController.startUpdates()
    }

    /**
     * Builds a new player for path, attaches the effects enabled in preferences, prepares it
     * synchronously, then starts ticks and playback.
     */
    fun loadRecording(activity : PlayerActivity, path : String) {

        currentPath = path
        val player = MediaPlayer()

        player.setDataSource(path)
        // The listener keeps this exact player, so its non-repeat branch rewinds it.
        player.setOnCompletionListener(PlaybackCompletionListener(this, player))
        mediaPlayer = player
        //load device settings
        val preferences = activity.getSharedPreferences("recorder_preferences", MODE_PRIVATE)
        val noiseSuppression = preferences.getBoolean("noise_suppression", false)
        if (noiseSuppression) {
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(player.audioSessionId)
                Log.d("NOISE_SUPPRESSOR", "AVAILABLE")
                noiseSuppressor?.enabled = true
            } else Log.d("NOISE_SUPPRESSOR", "UN_AVAILABLE")
        }
        val echoCancellation = preferences.getBoolean("echo cancellation", false)
        if (echoCancellation) {
            if (AcousticEchoCanceler.isAvailable()) {
                echoCanceler = AcousticEchoCanceler.create(player.audioSessionId)
                Log.d("ECHO_CANCELLER", "AVAILABLE")
                echoCanceler?.enabled = true
            } else Log.d("ECHO_CANCELLER", "UN_AVAILABLE")
        }
        val automaticGainControl = preferences.getBoolean("auto_gain_ctrl", false)
        if (automaticGainControl) {
            if (AutomaticGainControl.isAvailable()) {
                Log.d("AUTOMATIC_GAIN_CONTROL", "AVAILABLE")
                gainControl = AutomaticGainControl.create(player.audioSessionId)
                gainControl?.enabled = true
                player.setAuxEffectSendLevel(1.0f)
            } else Log.d("AUTOMATIC_GAIN_CONTROL", "Not Available")
        }
        // prepare blocks until the file is ready. It must follow setDataSource and come before
        // start.
        player.prepare()
        player.duration
        playbackController.startUpdates()
        player.start()
        playState = 1
        playStateLiveData.value = playState
    }

    /** Opens [path] in a new player and starts playing it ([loadRecording]). */
    fun preparePlayer(activity : PlayerActivity, path : String) = loadRecording(activity, path)

    /**
     * Loads the recording's amplitudes into [entries] and lays the waveform out from them
     * (setUpDataCoroutine reads the activity's own recording, which is [recording]), then returns
     * the flagged entries as flags, each under its bar's index.
     */
    suspend fun loadFlags(recording : MyRecording) : ArrayList<FlagModel> {
        setUpDataCoroutine(activity)
        val flags = ArrayList<FlagModel>()
        // A flag's index is the sample's position in entries, so a marked third sample gives a
        // flag at 2. A missing mark text becomes "".
        for (index in entries.indices) {
            val entry = entries[index]
            if (entry.isMarked) flags.add(FlagModel(index, entry.duration, entry.markText ?: ""))
        }
        return flags
    }

    /** The progress ticks under the name the waveform's touch handling uses. */
    val progressUpdater : PlaybackController get() = playbackController

    /** [setPlaybackSpeed] under the name the speed button uses. */
    fun setSpeed(playbackSpeed : Float) = setPlaybackSpeed(playbackSpeed)

    /**
     * Saves each sample of entriesById through the DAO, one insert per key, skipping null lookups.
     */
    suspend fun refreshEntries(){
        for (entryKey in entriesById.keys) {
            val sample = entriesById[entryKey]
            if(sample!=null) {
                repository.recordingDao.insertAmplitude(sample)
            }
        }
    }

    /**
     * Wraps a plain function as an Observer. Equality and hash follow the wrapped function, so two
     * wrappers over the same function instance compare equal.
     */
    class FunctionObserver<T>(private val function: (T) -> Unit) : Observer<T> {
        override fun onChanged(value: T) {
            function(value)
        }

        override fun equals(other: Any?): Boolean {
            return other is FunctionObserver<*> && function == other.function
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }

}
