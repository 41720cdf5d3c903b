/*
 * Renames a recording through the repository from the player's view model, passing the chosen
 * format as selectedFormat.
 */
package playback

import android.util.Log

suspend fun AudioPlayViewModel.renameFile(recordingId : String, fileName : String, tag : String){
    val err = repository.renameRecording(recordingId = recordingId, fileName = fileName, selectedFormat = tag)
    // A non-null result is an error message; it is logged, not thrown.
    if(err!=null) Log.d("PLAYER_ACTIVITY", err)
}
