package testsupport

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import com.example.voicerecorder.services.AudioRecorderService
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/**
 * Lets the app record a WAV here: the microphone and notification permissions, a microphone, free
 * space, WAV chosen in the settings, and the service's state back at idle (it is kept in statics,
 * which outlive a test). The test feeds AudioRecord's shadow itself.
 */
fun readyToRecordWav(app: Application) {
    shadowOf(app).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO
    )
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
    app.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE).edit()
        .putString("recording_format", "audio/x-wav").commit()
    AudioRecorderService.idleState = "IDLE"
    AudioRecorderService.resetRecordingState()
}
