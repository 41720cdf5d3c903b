/*
 * Runs as a repeating timer task that adds 100 ms to the service's shared elapsed counter on every
 * run. While the idle state is "RECORDING", it stores an amplitude sample in the database, keeps a
 * short in-memory history and broadcasts progress. Whenever the counter is a whole second, it
 * refreshes the notification timer. At ten hours it reports code 47565 through the service's error
 * receiver.
 */
package com.example.voicerecorder.services

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.example.voicerecorder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import entities.AmplitudeSample
import app.analytics.formatDuration
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class RecordingTimerTask(
    private val service: AudioRecorderService,
    private val limit: Ref.LongRef
) : TimerTask() {

    @SuppressLint("MissingPermission")
    override fun run() {
        try {
            // This value was read at the end of the previous run, so each sample lags one tick
            // behind the recorder.
            val amp = service.lastMaxAmplitude
            // The counter advances even when not recording.
            AudioRecorderService.elapsedMillis += 100L
            if (AudioRecorderService.idleState == "RECORDING") {
                // The mark flag is taken and reset here, so one mark request tags only one sample.
                val save = service.isSaving
                service.isSaving = false
                // The write runs later, so it takes this tick's time, not the counter's by then.
                val tick = AudioRecorderService.elapsedMillis
                CoroutineScope(Dispatchers.IO).launch {
                    service.repository.recordingDao.insertAmplitude(
                        AmplitudeSample(
                            timestamp = tick,
                            amplitude = amp.toFloat(),
                            isMarked = save,
                            recordingID = service.rid
                        ).also { amplitude ->
                            if (AudioRecorderService.recordingState == "over_recording") {
                                // Set only in "over_recording" state. With a limit of 5000, a tick
                                // at 4900 is true and a tick at 5100 is false.
                                amplitude.overLimit = tick <= limit.element
                            }
                        }
                    )
                }
                // keep at most 50 recent samples
                val samples = service.recentSamples
                // When the queue holds 50, the oldest entry is dropped before adding, so the size
                // stays at 50.
                if (samples.size >= 50) {
                    samples.poll()
                }
                samples.offer(
                    AmplitudeSample(
                        timestamp = AudioRecorderService.elapsedMillis,
                        amplitude = amp.toFloat(),
                        isMarked = save
                    )
                )
                val elapsed = AudioRecorderService.elapsedMillis
                val intent = Intent("MY_FILTER")
                intent.putExtra("HEADING", "DURATION")
                intent.putExtra("DURATION", elapsed)
                intent.putExtra("MAX_AMP", amp)
                intent.putExtra("IS_MARKED_BOOL", save)
                service.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure here skips the notification update and the amplitude read for this run.
            return
        }
        try {
            // With 100 ms steps, this passes on every tenth run, such as at 1000 and 2000.
            if (AudioRecorderService.elapsedMillis % 1000L == 0L) {
                try {
                    val elapsedTime = formatDuration(AudioRecorderService.elapsedMillis)
                    service.remoteView.setTextViewText(R.id.timerTextView, elapsedTime)
                    NotificationManagerCompat.from(service.applicationContext).notify(AudioRecorderService.NOTIFICATION_ID, service.notificationBuilder.build())
                    // ten-hour recording limit reached
                    if (AudioRecorderService.elapsedMillis >= 10 * 60 * 60 * 1000) {
                        CoroutineScope(Dispatchers.IO).launch {
                            service.refreshNotification()
                            withContext(Dispatchers.Main) {
                                service.recordingReceiver.onError(
                                    47565,
                                    ""
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // This stores the amplitude for the next run. An exception here is only printed.
            service.lastMaxAmplitude = service.recorder.getAmplitude()
            Log.d("Audio_Recording_service", "max amplitude: ${service.lastMaxAmplitude}")
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
