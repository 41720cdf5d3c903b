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

    /** [appDir] under the name the name sheet's checks use. */
    val recordingsDir: String get() = appDir
}
