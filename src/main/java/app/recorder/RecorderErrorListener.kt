/*
 * Stops the AacRecorder on any MediaRecorder error, ignoring failures from stop, then always
 * reports code 34785 through its errorCallback.
 */
package app.recorder

import android.media.MediaRecorder

class RecorderErrorListener(
    val recorder: AacRecorder
) : MediaRecorder.OnErrorListener {

    override fun onError(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
        try {
            recorder.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        recorder.errorCallback.onError(34785, "Something Went wrong!")
    }
}
