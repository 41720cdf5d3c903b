/*
 * Replaces MediaMetadataRetriever in tests so that duration queries on WAV files give milliseconds
 * computed from the standard 44-byte header. Any other key, a missing path or a shorter file gives
 * null.
 */
package testsupport

import android.media.MediaMetadataRetriever
import java.io.RandomAccessFile
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Robolectric decodes no media; this reads a WAV file's duration from its header. */
@Implements(MediaMetadataRetriever::class)
class WavDurationShadow {
    private var path: String? = null

    @Implementation
    protected fun setDataSource(path: String) {
        this.path = path
    }

    @Implementation
    protected fun extractMetadata(key: Int): String? {
        if (key != MediaMetadataRetriever.METADATA_KEY_DURATION) return null
        RandomAccessFile(path ?: return null, "r").use { file ->
            if (file.length() < 44) return null
            file.seek(28)
            // The byte rate is stored little-endian at offset 28, so the big-endian value from
            // readInt is reversed.
            val byteRate = Integer.reverseBytes(file.readInt())
            if (byteRate <= 0) return null
            // Milliseconds are the data bytes after the header times 1000, divided by the byte
            // rate. For example, 88,244 bytes at 88,200 bytes/s give 1000.
            return ((file.length() - 44) * 1000 / byteRate).toString()
        }
    }

    @Implementation
    protected fun release() {
    }
}
