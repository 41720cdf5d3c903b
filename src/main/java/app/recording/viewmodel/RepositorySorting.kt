package app.recording.viewmodel

import com.example.voicerecorder.models.MyRecording
import data.RecordingRepository

/** The repository's list sorting, called on the view model's repository. */
fun RecordingRepository.sortRecordings(list: ArrayList<MyRecording>, sortBy: Int, orderBy: Int) =
    RecordingRepository.sortRecordings(list, sortBy, orderBy)
