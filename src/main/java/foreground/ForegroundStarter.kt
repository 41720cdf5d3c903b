/*
 * Wraps the three-argument startForeground call for the recording service.
 */
package foreground

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Puts the recording service in the foreground with the microphone service type, which Android 11
 * (API 30) and later require for capturing audio while the app is in the background.
 */
object ForegroundStarter {
    /** The recording notification's id, the one the service posts and updates. */
    private const val NOTIFICATION_ID = 123

    /**
     * The microphone type constant exists only from API 30, so callers must check the version
     * before calling.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun start(service: Service, notification: Notification) {
        // Uses the same id as the service's own notification, so later updates to that id change
        // this notification.
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
    }
}
