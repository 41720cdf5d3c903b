/*
 * Keeps the API 31 constructor in one annotated place, so lint flags any caller that calls create
 * without checking the SDK level.
 */
package app.media

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.annotation.RequiresApi

/** Creates a MediaRecorder bound to a context, the constructor that API 31 and later provide. */
object MediaRecorderFactory {
    @RequiresApi(Build.VERSION_CODES.S)
    fun create(context: Context): MediaRecorder = MediaRecorder(context)
}
