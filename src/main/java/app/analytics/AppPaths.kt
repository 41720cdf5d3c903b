package app.analytics

import android.os.Environment

/** Where the app keeps its finished recordings. */
object AppPaths {
    /**
     * The recordings folder in the shared Music directory. It ends with a separator, so callers
     * append a file name to it directly.
     */
    val appDir: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).path + "/VoiceRecorder/"
}
