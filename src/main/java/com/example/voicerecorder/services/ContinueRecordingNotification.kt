/*
 * Puts the service into the "hovering" state to continue recording. It updates the shared static
 * state, broadcasts the caller's intent, and rewires the notification's three buttons, icons and
 * timer text. It then reposts the notification. run reads the service's remoteView, pending
 * intents and notificationBuilder directly.
 */
package com.example.voicerecorder.services

import android.app.Notification
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.voicerecorder.R

class ContinueRecordingNotification(
    private val service: AudioRecorderService,
    private val intent: Intent
) {
    fun run() {

        AudioRecorderService.recordingState = "hovering"
        // -1 clears the stored position; ResumeFromPause does the same reset.
        service.lastPosition = -1
        AudioRecorderService.idleState = "CONTINUE_RECORDING"
        service.sendBroadcast(intent)
        val appContext =
            service.applicationContext
        service.remoteView.setOnClickPendingIntent(
            R.id.iv_notification,
            service.pIntentPauseResume
        )
        service.remoteView.setOnClickPendingIntent(
            R.id.iv_mark_discard,
            service.pIntentMarkDiscard
        )
        service.remoteView.setOnClickPendingIntent(
            R.id.iv_notification_save,
            service.pIntentSave
        )
        service.remoteView.setImageViewResource(
            R.id.iv_notification,
            R.drawable.ic_dark_play
        )
        service.remoteView.setImageViewResource(
            R.id.iv_mark_discard,
            R.drawable.ic_noti_restart
        )
        service.remoteView.setImageViewResource(
            R.id.iv_notification_save,
            R.drawable.ic_noti_save
        )
        service.remoteView.setTextViewText(
            R.id.tv_timer_notification,
            service.getString(R.string.hovering)
        )

        // Without POST_NOTIFICATIONS nothing is posted, but the state changes above and the
        // isStopping reset below still apply.
        if (ContextCompat.checkSelfPermission(
                service,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // Any exception from building or posting is printed and swallowed, so run still
            // reaches the isStopping reset.
            try {
                val notification: Notification =
                    service.notificationBuilder.build()
                // Post the updated notification
                NotificationManagerCompat.from(appContext).notify(
                    AudioRecorderService.NOTIFICATION_ID, notification
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        service.isStopping = false
    }
}
