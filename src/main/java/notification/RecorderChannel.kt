/*
 * Splits the making of the app's notification channel into steps: naming it, creating it with low
 * importance, silencing it, and setting how it shows. The objects share no state, and each
 * configure call changes the channel passed to it. The channel must be created with ChannelFactory
 * and passed through both configure calls before the NotificationManager registers it. After
 * registration, the system keeps the channel's sound, vibration and visibility as they were first
 * set.
 */
package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.annotation.RequiresApi

// The notification channel of the app's notifications (recording and Drive backup), built in the
// steps the Application takes before creating it with the NotificationManager.

/** The channel's id and name, settled before it is built. */
object ChannelSetup {
    /** The channel's id, the one the recording service and DriveService post under. */
    const val CHANNEL_ID = "VOICE_RECORDER_CHANNEL"

    /** The name users see for the channel in the system settings. */
    const val CHANNEL_NAME = "Voice Recorder"

    fun prepare() {
        // Channels exist from Android 8 (API 26); the Application calls this only there.
        // The id and name above are all the channel needs before it is made; nothing else is
        // set up ahead of it.
    }
}

/** Makes the channel. */
object ChannelFactory {
    @RequiresApi(Build.VERSION_CODES.O)
    fun create(): NotificationChannel =
        // Low importance: the recording notification stays in the shade without a sound each time
        // its timer is updated.
        NotificationChannel(ChannelSetup.CHANNEL_ID, ChannelSetup.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW)
}

/** Sets how the channel alerts. */
object ChannelOptions {
    @RequiresApi(Build.VERSION_CODES.O)
    fun configure(channel: NotificationChannel) {
        // A null sound and no vibration keep the channel silent, even on devices whose defaults
        // would alert.
        channel.setSound(null, null)
        channel.enableVibration(false)
    }
}

/** Sets how the channel shows. */
object ChannelAttributes {
    @RequiresApi(Build.VERSION_CODES.O)
    fun configure(channel: NotificationChannel) {
        channel.setShowBadge(false)
        // VISIBILITY_PUBLIC shows the notification's full content on the lock screen.
        channel.lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
    }
}
