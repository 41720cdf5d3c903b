/*
 * Writes a test recording into the folder where the app keeps its recordings.
 */
package testsupport

import app.analytics.AppPaths
import java.io.File

/** The file [name].wav in the app's recordings folder (made if missing), holding [bytes]. */
fun recordingFile(name: String, bytes: ByteArray): File =
    File(AppPaths.appDir, "$name.wav").apply {
        // writeBytes replaces any earlier file of that name.
        parentFile?.mkdirs()
        writeBytes(bytes)
    }
