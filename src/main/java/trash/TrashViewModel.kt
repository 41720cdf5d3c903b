/*
 * Backs a trash list. It loads trashed recordings, permanently purges those 30 or more days old,
 * and groups the rest under per-day header rows; restores and deletions run on the IO dispatcher.
 * It also owns one MediaPlayer for previews, which togglePlayback pauses, resumes or replaces by
 * comparing the item id with the last one played. While playing, a main-looper Handler reposts
 * progressRunnable every 15 ms to publish the position through playbackPosition. The isPlaying and
 * isPaused flags, which PlaybackCompletionListener also sets, gate that loop.
 */
package trash

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import entities.RecordingItem
import data.RecordingRepository
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrashViewModel(val repository: RecordingRepository) : ViewModel() {
    var player: MediaPlayer? = null
    private var currentId = ""
    var isPlaying = false
    var isPaused = true
    var handler: Handler? = null
    /**
     * Reposts itself only while playing and not paused, so changing either flag, or nulling the
     * handler, ends the chain on its next run.
     */
    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            if (isPlaying && !isPaused) {
                try {
                    playbackPosition.value = player?.currentPosition
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                handler?.postDelayed(this, 15L)
            }
        }
    }


    /**
     * Holds the player's current position; pausing posts -223 instead.
     */
    val playbackPosition = MutableLiveData<Int>()

    suspend fun getTrashedRecordings(): List<RecordingItem> {
        val outputList = mutableListOf<RecordingItem>()
        val deletedRecordings = repository.recordingDao.getTrashedRecordings()

        if (deletedRecordings.isEmpty()) return emptyList()

        // Starts at -1 so that an item deleted less than a day ago (age 0) still opens the first
        // group.
        var lastDay = -1L
        val now = System.currentTimeMillis()


        deletedRecordings.forEach { recordingItem ->
            val timeDiff = now - recordingItem.deletionTimestamp
            // Integer division floors the age to whole days: 47 hours gives 1.
            val daysDiff = (timeDiff / DateUtils.DAY_IN_MILLIS)

            // Items 30 or more days old are removed for good while the list loads and never reach
            // the output.
            if (daysDiff >= 30L) {
                deleteItemPermanently(recordingItem.id, recordingItem.filePath)
            } else {
                if (daysDiff > lastDay) {
                    // Header row that starts a new day group
                    val header = RecordingItem("", "", "", "", "", 0L, 0L, 0, 0, 0, -1, 30L - daysDiff)
                    // The header was built with 30 minus the age, e.g. 27 for a group 3 days old;
                    // viewType 1 marks it as a header row.
                    header.viewType = 1
                    header.daysSinceDeletion = daysDiff.toInt()

                    outputList.add(header)
                    // The group's first row belongs to its header too (removing rows reads it).
                    recordingItem.daysSinceDeletion = daysDiff.toInt()
                    outputList.add(recordingItem)
                    lastDay = daysDiff
                } else {
                    // Any item that is not older than the current group, including a younger one,
                    // is tagged with that group's age.
                    recordingItem.daysSinceDeletion = lastDay.toInt()
                    outputList.add(recordingItem)
                }
            }
        }

        return outputList
    }

    /**
     * Runs inline on the caller's coroutine, removing amplitudes, then the trash row, then the
     * audio file.
     */
    private suspend fun deleteItemPermanently(id: String, filePath: String) {

        repository.deleteAmplitudes(id)
        repository.recordingDao.deleteTrashedById(id)
        File(filePath).delete()
    }

    fun deleteItemFromTrash(id: String, filePath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteAmplitudes(id)
            repository.recordingDao.deleteTrashedById(id)
            File(filePath).delete()
        }
    }

    fun restoreItemFromTrash(item: RecordingItem) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.saveNewRecording(item)
        }
    }

    /**
     * Only the DAO call is made here; no amplitudes or files are removed by this method.
     */
    fun deleteMultipleItemFromTrash(list: ArrayList<RecordingItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.recordingDao.deleteTrashedItems(list)
        }
    }

     fun togglePlayback(context: Context?, id: String, filePath: String) {


        // Same id while playing pauses; same id with a paused player resumes; anything else tears
        // down the old player and plays the new file from the start.
        val isResumed = (player != null && !isPaused && isPlaying)
        val isCurrentItem = (id == currentId)

        if (isCurrentItem && isResumed) {
            isPaused = true
            player?.pause()
            playbackPosition.value = -223
        } else if (isCurrentItem && player != null && isPlaying) {
            isPaused = false
            player?.start()
            startProgressUpdates()
        } else {
            stopProgressUpdates()

            player?.apply {
                stop()
                release()
            }
            player = null
            isPlaying = false
            isPaused = true

            // The Context constructor exists from API 34; older versions use the no-argument one.
            player = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                MediaPlayer(context)
            } else {
                MediaPlayer()
            }
            player?.apply {
                setOnCompletionListener(PlaybackCompletionListener(this@TrashViewModel))
                setDataSource(filePath)
                // prepare() is synchronous on the calling thread; a bad path makes setDataSource
                // or prepare throw out of togglePlayback.
                prepare()
                seekTo(0)
                // Qualified because inside apply a bare isPlaying would resolve to
                // MediaPlayer.isPlaying.
                this@TrashViewModel.isPlaying = true
                isPaused = false
                start()
                startProgressUpdates()
            }
        }

        // Set after every branch so that the next call can tell whether the same item was tapped
        // again.
        currentId = id
    }


    fun startProgressUpdates() {
        // A new Handler is created on each start; stopProgressUpdates drops it, and any pending
        // run then stops reposting.
        handler = Handler(Looper.getMainLooper())
        handler?.postDelayed(progressRunnable, 15L)
    }

     fun stopProgressUpdates() {
        handler?.removeCallbacks(progressRunnable)
        handler = null
    }

     /**
      * Flags are cleared first so a queued progress run exits. Exceptions from stop() or release()
      * are caught and printed.
      */
     fun releasePlayer() {
        try {
            isPlaying = false
            isPaused = true
            handler?.removeCallbacks(progressRunnable)
            player?.stop()
            player?.release()
            handler = null
            player = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun pausePlaying() {
        viewModelScope.launch(Dispatchers.IO) {
            player?.pause()
            isPaused = true
            stopProgressUpdates()
            delay(50L)
            // LiveData.value must be set on the main thread, so the -223 marker is posted there
            // after the 50 ms delay.
            withContext(Dispatchers.Main) {
                playbackPosition.value = -223
            }
        }
    }
}
