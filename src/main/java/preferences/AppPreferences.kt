/*
 * Wraps the recorder's private preferences file and turns its keys into a SettingModel. The file
 * is opened once per instance. getSettings reads every key again on each call, so the model
 * reflects the latest writes when it is built but does not change afterwards.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences
import com.example.voicerecorder.models.SettingModel

/**
 * The recorder settings, stored in the "recorder_preferences" file. The settings screens read and
 * write single keys through [sharedPreferences]; the service takes them all at once through
 * [getSettings]. Every read uses the same key and default as the settings screens.
 */
class AppPreferences(context: Context) {
    /**
     * MODE_PRIVATE makes the file readable only by this app.
     */
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)

    /** The recorder screen's name for [sharedPreferences]. */
    val preferences: SharedPreferences
        get() = sharedPreferences

    /** The stored settings, each falling back to its default when never set. */
    fun getSettings(): SettingModel {
        val settings = SettingModel()
        // When never set, the numeric settings give their defaults, for example 16000 for the
        // sampling rate and 128000 for the bitrate.
        settings.recordingQuality = sharedPreferences.getInt("recording_qty", 102)
        // getString's default applies only to a missing key. The elvis also covers a key stored as
        // null, so both cases give audio/m4a.
        settings.mimeType = sharedPreferences.getString("recording_format", "audio/m4a") ?: "audio/m4a"
        settings.microphone = sharedPreferences.getInt("microphone", 0)
        settings.samplingRate = sharedPreferences.getInt("sampling_rate", 16000)
        settings.encoderBitrate = sharedPreferences.getInt("encoder_bitrate", 128000)
        settings.audioTrack = sharedPreferences.getInt("audio_track", 1)
        // The three audio effects default to off, while the notification and asking before saving
        // default to on.
        settings.automaticGainControl = sharedPreferences.getBoolean("auto_gain_ctrl", false)
        settings.noiseSuppression = sharedPreferences.getBoolean("noise_suppression", false)
        settings.echoCancellation = sharedPreferences.getBoolean("echo cancellation", false)
        settings.pauseForCalls = sharedPreferences.getBoolean("pause_for_calls", false)
        settings.keepScreenOn = sharedPreferences.getBoolean("keep_screen_on", false)
        settings.notification = sharedPreferences.getBoolean("show_notification", true)
        settings.askBeforeSaving = sharedPreferences.getBoolean("ask_before_Saving", true)
        settings.defaultTitle = sharedPreferences.getString("default_title", "recording_") ?: "recording_"
        settings.storagePath = sharedPreferences.getString("storage_path", "") ?: ""
        settings.language = sharedPreferences.getString("current_language", "") ?: ""
        return settings
    }
}
