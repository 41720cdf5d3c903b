/*
 * Deletes a recording, then its amplitude rows by its id, through the repository.
 */
package playback

import com.example.voicerecorder.models.MyRecording

suspend fun AudioPlayViewModel.deleteRecording(item : MyRecording){
    repository.deleteRecording(item)
    // Runs only after the first delete returns, since both calls suspend.
    repository.deleteAmplitudes(item.id)
}
