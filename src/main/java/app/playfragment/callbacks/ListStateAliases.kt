package app.playfragment.callbacks

import com.example.voicerecorder.models.MyRecording
import data.RecordingRepository

/**
 * Set when in-list playback of the row was paused (the -223 code): the row shows the play icon,
 * which is what the row's valid flag means to RecordingAdapter.
 */
var MyRecording.isInterrupted: Boolean
    get() = valid
    set(value) { valid = value }

/** Moves the selected recordings to the trash: their files to the trash folder, rows to its table. */
suspend fun RecordingRepository.moveToTrash(recordings: List<MyRecording>) = cleanUpRecordings(recordings)
