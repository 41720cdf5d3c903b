/*
 * Lets the player's view model save a copy of a recording through its repository.
 */
package playback

import com.example.voicerecorder.models.MyRecording

suspend fun AudioPlayViewModel.addToTrashAndDelete(recording : MyRecording){
    // Suspends until the repository has saved the copy.
    repository.saveRecordingCopy(recording = recording)
}
