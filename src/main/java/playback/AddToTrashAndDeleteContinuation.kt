package playback

import com.example.voicerecorder.models.MyRecording

suspend fun AudioPlayViewModel.addToTrashAndDeleteContinuation(recording : MyRecording){
    // Suspends until the repository has saved the copy.
    repository.saveRecordingCopy(recording = recording)
}
