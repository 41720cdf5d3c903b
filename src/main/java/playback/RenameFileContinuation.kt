package playback

import android.util.Log

suspend fun AudioPlayViewModel.renameFile(path : String, oldName : String, newFileName : String){
    val err = repository.renameRecording(path = path, oldName = oldName, newFileName = newFileName)
    // A non-null result is an error message; it is logged, not thrown.
    if(err!=null) Log.d("PLAYER_ACTIVITY", err)
}
