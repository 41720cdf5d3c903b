/*
 * File-level helpers for recordings: a timestamped default name, byte-for-byte copy and append
 * between paths, and free space on external storage in whole megabytes. They also pick an
 * extension from the MIME type and build a clock label with tenths of a second. The copy helpers
 * report failure as text instead of throwing, and the other helpers do no I/O beyond reading
 * preferences and storage stats.
 */
package app.analytics

import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// The recording-file helpers of RecorderUtils.kt: names, extensions, copies, free space and the
// editor's time labels, kept apart from its screen helpers.

fun defaultRecordingName(context: Context): String {
    // Locale.ENGLISH keeps the month abbreviation the same whatever the device language is.
    val dateFormat = SimpleDateFormat("ddMMM HH:mm:ss", Locale.ENGLISH)
    val currentDateAndTime = dateFormat.format(Date(System.currentTimeMillis()))
    // Spaces and colons are stripped, so 14:07:09 ends up as 140709. Names are distinct only down
    // to the second.
    var result = currentDateAndTime.replace(" ", "")
    result = result.replace(":", "")
    val prefs = context.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
    // A title prefix stored in preferences replaces "recording_".
    val name = prefs.getString("default_title", "recording_")
    // The result has no extension. With no stored title it is "recording_" followed by the
    // two-digit day, the English month abbreviation and HHmmss, all run together.
    return name + result
}

/**
 * The destination is opened, and truncated, before the source. A missing source therefore still
 * empties or creates the destination, and the FileNotFoundException text is returned.
 */
fun copyFile(source: String, destination: String): String? {
    try {
        // Passing false truncates the destination. The function returns null on success and the
        // exception text on failure, and a failure can leave the destination partly written.
        FileOutputStream(File(destination), false).use { outputStream ->
            FileInputStream(File(source)).use { inputStream ->
                val buffer = ByteArray(8192)
                var length: Int
                // read returns -1 at end of stream, and only the first length bytes of the buffer
                // are valid on each pass.
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outputStream.write(buffer, 0, length)
                }
            }
        }
        return null
    } catch (ex: Exception) {
        ex.printStackTrace()
        // ex.toString() gives the exception class name followed by its message.
        return ex.toString()
    }
}

/**
 * The output stream is opened first, so a missing source leaves the existing destination bytes
 * untouched but still creates the destination if it was absent.
 */
fun appendFile(source: String, destination: String): String? {
    try {
        // Passing true appends the source after the existing destination bytes instead of
        // overwriting. The return rules are the same as in copyFile.
        FileOutputStream(File(destination), true).use { outputStream ->
            FileInputStream(File(source)).use { inputStream ->
                val buffer = ByteArray(8192)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outputStream.write(buffer, 0, length)
                }
            }
        }
        return null
    } catch (ex: Exception) {
        ex.printStackTrace()
        return ex.toString()
    }
}

fun getFreeStorageMb(): Long {
    val stat = StatFs(Environment.getExternalStorageDirectory().path)
    // availableBlocksLong counts only the blocks the app can use, leaving out the blocks the
    // system reserves.
    val bytesAvailable = stat.blockSizeLong * stat.availableBlocksLong
    // Integer division rounds down, so 1.5 MB of free space reports 1.
    val megabytesAvailable = bytesAvailable / (1024 * 1024)
    return megabytesAvailable
}

/**
 * An unknown MIME type returns an empty string rather than the bare name.
 */
fun appendAudioExtension(name: String, mimeType: String): String {
    // For example, ("clip", "audio/m4a") gives "clip.m4a". The MIME strings are the same ones
    // getFormatLabel matches.
    return when (mimeType) {
        "audio/mpeg" -> name + ".mp3"
        "audio/m4a" -> name + ".m4a"
        "audio/x-wav" -> name + ".wav"
        else -> ""
    }
}

fun formatTimeWithTenths(ms: Long): String {
    // ms / 100 counts whole tenths of a second, and % 10 keeps the last one.
    val milliseconds = ms / 100 % 10
    val seconds = ms / 1000 % 60
    val minutes = ms / (1000 * 60) % 60
    val hours = ms / (1000 * 60 * 60)
    // milliseconds is already a single digit from 0 to 9, so this keeps the same value. For
    // example, ms = 61_234 gives 612 % 10 = 2 and prints "01:01.2".
    val tenths = milliseconds.toString().first().toString().toLong()
    // The hour field appears only from one full hour. 3_599_999 prints "59:59.9" and 3_600_000
    // prints "01:00:00.0".
    return if (ms >= 1000 * 60 * 60) {
        String.format(Locale.ENGLISH, "%02d:%02d:%02d.%01d", hours, minutes, seconds, tenths)
    } else {
        String.format(Locale.ENGLISH, "%02d:%02d.%01d", minutes, seconds, tenths)
    }
}
