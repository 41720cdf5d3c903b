package app.recording.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.models.TagModel
import com.example.voicerecorder.screens.main.MainActivity
import androidx.media3.exoplayer.ExoPlayer
import data.RecordingRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The context must also be a LifecycleOwner, because init casts it to one.
 */
class RecordingViewModel(
    context: Context,
    val repository: RecordingRepository
) : ViewModel() {

    val recordingsLiveData = MutableLiveData<ArrayList<MyRecording>>()

    /**
     * Volatile makes a reassigned list visible across threads; changes made inside the list are
     * not covered by it.
     */
    @Volatile
    var selectedRecordings: ArrayList<MyRecording> = ArrayList()

    @Volatile
    var tags: ArrayList<TagModel> = ArrayList()

    var isPlaying = false
    var isPaused = true
    var isEnded = false

    var player: ExoPlayer? = null // ExoPlayer (Media3)
    private var positionHandler: Handler? = null

    val position = MutableLiveData<Long?>()
    var playbackPosition: Long = 0L


    /**
     * Polls the player every 20 ms while playing and not paused. It stops rescheduling itself as
     * soon as either flag changes. A read that throws is logged, and the loop keeps running.
     */
    private val positionUpdater = object : Runnable {
        override fun run() {
            if (isPlaying && !isPaused) {
                try {
                    position.postValue(player?.currentPosition)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                positionHandler?.postDelayed(this, 20)
            }
        }
    }

    init {
        // Observe updates for "tags"
        repository.recordingDao.observeTags()
            .observe(context as LifecycleOwner) { allTags ->
                tags = allTags as ArrayList<TagModel>
            }
        // The list follows the table (context is the main screen): each change is kept to files
        // that exist, sorted and published.
        repository.recordingDao.observeRecordings()
            .observe(context, RefreshRecordingsAction(context as MainActivity, this))
    }

    /**
     * Removes database entries for listed recordings whose files are gone from disk.
     */
    override fun onCleared() {
        // Delete the "selectedRecordings" entries whose file no longer exists
        if (selectedRecordings.isNotEmpty()) {
            val missingItems = ArrayList<MyRecording>()
            for (item in selectedRecordings) {
                val file = File(item.filePath)
                if (!file.exists()) {
                    missingItems.add(item)
                }
            }
            // viewModelScope is already cancelled here, so the deletes run in a scope of their own.
            if (missingItems.isNotEmpty()) {
                missingItems.forEach { deleteRecording(it.id, CoroutineScope(Dispatchers.IO)) }
            }
        }
    }

    // --------------------------------------------------
    // DELETE
    // --------------------------------------------------
    fun deleteRecording(id: String, scope: CoroutineScope = viewModelScope) {
        scope.launch {
            repository.deleteRecordingById(id)
            repository.deleteAmplitudes(id)
        }
    }

    // --------------------------------------------------
    // SET AS RINGTONE
    // --------------------------------------------------
    fun setAsRingtone(activity: Activity, item: MyRecording) {
        val file = File(item.filePath)
        // The ringtone file is saved before the permission check, so it is written whether or not
        // the default ringtone gets set.
        val newUri = repository.saveAsRingtone(file, item)

        // Without write-settings permission, the default ringtone is not changed here. The system
        // settings screen for this package opens instead, with request code 2201.
        if (!Settings.System.canWrite(activity)) {
            // If system settings permission is needed, open the settings screen
            com.zipoapps.premiumhelper.e_2.a_2.a().g()
            Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                data = Uri.parse("package:" + activity.packageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityForResult(this, 2201)
            }
        } else {
            com.zipoapps.premiumhelper.e_2.a_2.a().g()
            RingtoneManager.setActualDefaultRingtoneUri(
                activity,
                RingtoneManager.TYPE_RINGTONE,
                newUri
            )
        }
    }

    // --------------------------------------------------
    // HAS RECORDINGS (suspend)
    // --------------------------------------------------
    suspend fun hasRecordings(): Boolean {
        val count = repository.countRecordings()
        return count > 0
    }

    // --------------------------------------------------
    // PLAYBACK & POSITION UPDATES
    // --------------------------------------------------
    fun cancelPositionUpdates() {
        positionHandler?.removeCallbacks(positionUpdater)
        positionHandler = null
    }

    /**
     * Does nothing unless isPlaying is true. Position polling is cancelled before the flags are
     * reset.
     */
    fun stopPlayer() {
        if (isPlaying) {
            player?.stop()
            player?.release()
            cancelPositionUpdates()
            // Set here on the main thread, where play sets them, so a quick play is not undone.
            isPlaying = false
            isPaused = true
            viewModelScope.launch(Dispatchers.IO) {
                delay(50)
                // LiveData.value may only be set on the main thread, so the position is updated
                // there 50 ms after the flags change.
                withContext(Dispatchers.Main) {
                    position.value = -7234
                }
            }
        }
    }

    // The names the recordings tab uses for the list, its LiveData and the position polling.
    /** The current list; [recordingsLiveData] publishes it. */
    var recordings: ArrayList<MyRecording>
        get() = selectedRecordings
        set(value) { selectedRecordings = value }

    /** Playback position updates and the stop/pause/end codes (-7234, -223, -224). */
    val statusLiveData: MutableLiveData<Long?> get() = position

    var handler: Handler?
        get() = positionHandler
        set(value) { positionHandler = value }

    val progressUpdater: Runnable get() = positionUpdater

    /** Row of the list to scroll back to when the tab shows again during playback. */
    var currentPosition = 0

    fun stopProgressUpdates() = cancelPositionUpdates()

    suspend fun onPlaybackPaused(publishPause: Boolean) = pausePlayerCoroutine(this, publishPause)

    // A simple approach for microphone check
    companion object {
        /**
         * Reports whether the device has microphone hardware, not whether recording permission is
         * granted.
         */
        fun hasMicrophone(context: Context): Boolean {
            val packageManager = context.packageManager
            return packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
        }
    }
}
