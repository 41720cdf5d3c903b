/*
 * Helpers for tests that drive AudioRecorderService as the app would, called in order.
 * readyToRecordWav prepares the environment, startRecorderService delivers the first command,
 * handOnCommand passes on each later command, and waitFor polls until the service's background
 * work shows.
 */
package testsupport

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import com.example.voicerecorder.services.AudioRecorderService
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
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
    // commit writes the setting before it returns, so the service reads WAV as soon as it starts.
    app.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE).edit()
        .putString("recording_format", "audio/x-wav").commit()
    AudioRecorderService.idleState = "IDLE"
    AudioRecorderService.resetRecordingState()
}

/** Starts the service from the screen's [start] intent as the system would, listed as running. */
fun startRecorderService(app: Application, start: Intent): AudioRecorderService {
    // create runs the service's onCreate. onStartCommand is sent by hand below, only after the
    // service is listed as running.
    val service = Robolectric.buildService(AudioRecorderService::class.java, start).create().get()
    // The screen's commands only go out while the service is listed as running.
    shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
        ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, AudioRecorderService::class.java) }
    ))
    service.onStartCommand(start, 0, 1)
    return service
}

/** Hands the command the screen sent on to the running [service]. */
fun handOnCommand(app: Application, service: AudioRecorderService) {
    // Runs pending main-looper work so that the screen's startService call is recorded in the
    // shadow.
    shadowOf(Looper.getMainLooper()).idle()
    // The service drops a command that comes within 300 ms of the one before.
    Thread.sleep(301)
    // nextStartedService takes the next unhandled startService intent off the shadow's queue, and
    // startId 2 follows the start command's 1.
    service.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
}

/** Runs the main looper until [condition] holds; the service works on its own threads. */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        // Idles on every pass so main-thread work posted from the service's threads runs before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is tried before the deadline, so one that turns true on the last poll
        // still passes. After about 10 s, the test fails with "timed out".
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        Thread.sleep(10)
    }
}
