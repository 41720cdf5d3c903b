/*
 * Keeps the details of a recording in progress in one preferences file so they can be found again
 * after the process dies. It also reads the id of a recording being continued from a second file.
 * saveEmergencyRecording writes a flag and the details together in one edit. getEmergencyRecording
 * returns nothing unless the flag is set. clearEmergencyRecording resets the flag and nulls every
 * detail. A flag that is still set therefore marks a recording that was saved and not yet cleared.
 */
package prefs

import android.content.Context

/**
 * The recording in progress, kept in "service_preferences" so that it can be saved after a crash
 * (the "emergency recording"), and the recording being continued, kept in "MY_SHARED_PREFS".
 * The keys are the ones the service and the list clear directly.
 */
object RecordingPrefs {
    private const val SERVICE_PREFERENCES = "service_preferences"

    /** Stores the recording that has started; the encoding values are kept as text. */
    fun saveEmergencyRecording(
        context: Context,
        recordingId: String?,
        filePath: String?,
        format: String?,
        audioTrack: String?,
        bitrate: String?,
        sampleRate: String?,
        backUpFilePath: String?
    ) {
        // One editor holds all eight values, so apply writes the flag and the details together.
        context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean("emergency_boolean", true)
            .putString("rec_id", recordingId)
            .putString("ep_file_path", filePath)
            .putString("ep_format", format)
            .putString("ep_at", audioTrack)
            .putString("ep_br", bitrate)
            .putString("ep_sr", sampleRate)
            .putString("backUp_file_path", backUpFilePath)
            .apply()
    }

    /**
     * The stored recording's details under their keys, or null when no recording is stored.
     */
    fun getEmergencyRecording(context: Context): Map<String, Any?>? {
        val preferences = context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE)
        // The flag alone decides: if a path is stored but the flag is false, the result is still
        // null.
        if (!preferences.getBoolean("emergency_boolean", false)) return null
        // Values come back as the strings that were saved, for example the bitrate as text, and
        // any of them may be null.
        return mapOf(
            "rec_id" to preferences.getString("rec_id", null),
            "ep_file_path" to preferences.getString("ep_file_path", null),
            "ep_format" to preferences.getString("ep_format", null),
            "ep_at" to preferences.getString("ep_at", null),
            "ep_br" to preferences.getString("ep_br", null),
            "ep_sr" to preferences.getString("ep_sr", null),
            "backUp_file_path" to preferences.getString("backUp_file_path", null)
        )
    }

    fun clearEmergencyRecording(context: Context) {
        // Putting null for a key removes it, so later reads fall back to their defaults.
        context.getSharedPreferences(SERVICE_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean("emergency_boolean", false)
            .putString("rec_id", null)
            .putString("ep_file_path", null)
            .putString("ep_format", null)
            .putString("ep_at", null)
            .putString("ep_br", null)
            .putString("ep_sr", null)
            .putString("backUp_file_path", null)
            .apply()
    }

    /** The id of the recording being continued, or null when none is. */
    fun getContinueRecording(context: Context): String? =
        context.getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).getString("CONTINUE_REC_SP", null)
}
