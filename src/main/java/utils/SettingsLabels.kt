/*
 * Maps stored setting codes to English display labels; any code outside the known set gives "N/A"
 * rather than failing.
 */
package utils

import android.content.Context

/**
 * The label of a recording quality setting. The quality dialog stores 101 (low), 102 (medium,
 * the default), 103 (high) or 104 (ultra).
 */
fun getQualityLabel(quality: Int, context: Context): String {
    // For example, 102 gives "Medium", while 0 or 105 give "N/A".
    return when (quality) {
        101 -> "Low"
        102 -> "Medium"
        103 -> "High"
        104 -> "Ultra"
        else -> "N/A"
    }
}

/**
 * The label of the channels setting (the audio_track key): 1 mono, the default, or 2 stereo, as
 * the channels dialog offers them.
 */
fun Context.getAudioTrackLabel(audioTrack: Int): String {
    // 1 gives "Mono", 2 gives "Stereo", and any other count gives "N/A".
    return when (audioTrack) {
        1 -> "Mono"
        2 -> "Stereo"
        else -> "N/A"
    }
}
