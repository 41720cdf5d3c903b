/*
 * A Runnable whose kind picks a deferred call. Kinds 0 to 3 only cast or forward their target and
 * argument; any higher kind applies one recorder progress update to the screen. That update reads
 * duration, peak amplitude and a mark flag from a Bundle, then shows the formatted time. It then
 * adds or overwrites a waveform sample according to the service's recording state and starts an
 * animation. A marked update also adds a flag to the activity's adapter at the previous sample
 * index.
 */
package app.ui.tasks

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import utils.AppUtils as RecorderUtils
import app.signals.CancelToken
import entities.AmplitudeSample
import com.example.voicerecorder.models.FlagModel
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import com.yandex.mobile.ads.impl.dj0
import com.yandex.mobile.ads.impl.mh0
import com.yandex.mobile.ads.impl.vf0
import java.util.HashSet
import U2.WaveAnimatorListener

class RecorderRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    /**
     * The cancel signal is dropped, and the result is a kind 0 runnable that only checks the two
     * types.
     */
    constructor(entry: PendingTracker.Entry?, repository: Repository?, signal: CancelToken?) : this(0, entry, repository)

    override fun run() {
        when (kind) {

            0 -> {
                target as PendingTracker.Entry
                argument as Repository
            }

            1 -> {
                com.vungle.ads.internal.util.a_2.b(target as Context, argument as com.vungle.ads.internal.util.a_2)
            }

            2 -> {
                dj0.b(target as dj0, argument as Activity)
            }

            3 -> {
                vf0.c(target as HashSet<*>, argument as mh0)
            }

            // Recorder waveform / amplitude update
            else -> {
                val bundle = target as Bundle
                val activity = argument as RecorderActivity

                val duration = bundle.getLong("DURATION")
                val maxAmplitude = bundle.getInt("MAX_AMP")
                val isMarked = bundle.getBoolean("IS_MARKED_BOOL", false)

                activity.binding.durationText.text =
                    RecorderUtils.formatTimeSpaced(duration)

                // There is one sample per 100 ms of duration, so 2,350 ms maps to index 23, with
                // integer division dropping the remainder.
                val sampleIndex = (duration / 100).toInt()

                activity.binding.waveForm.apply {
                    if (sampleIndex >= 0) {
                        // offset is zero or negative: with currentIndex 20 and sampleIndex 23 it
                        // is -3, and when the sample is not ahead it is 0. Only the default branch
                        // uses it, for the scroll animation.
                        val offset =
                            if (sampleIndex > currentIndex)
                                currentIndex - sampleIndex
                            else 0

                        when (AudioRecorderService.recordingState) {

                            "over_recording" -> {
                                // While over-recording inside existing samples, the sample at the
                                // new index is overwritten and marked active. Past the end, a new
                                // inactive sample is appended instead and becomes current.
                                if (sampleIndex <= amplitudes.lastIndex) {
                                    currentIndex = sampleIndex
                                    amplitudes[sampleIndex] =
                                        amplitudes[sampleIndex].apply {
                                            this.amplitude = maxAmplitude.toFloat()
                                            this.isOver = isMarked
                                            this.note = null
                                            this.isActiveSegment = true
                                        }
                                } else {
                                    amplitudes.add(
                                        AmplitudeSample(
                                            duration,
                                            maxAmplitude.toFloat(),
                                            isMarked,
                                            null
                                        ).apply {
                                            isActiveSegment = false
                                        }
                                    )
                                    currentIndex = amplitudes.lastIndex
                                }
                                animator.start()
                            }

                            "simple_recording" -> {
                                // Plain recording always appends, which keeps currentIndex on the
                                // newest sample.
                                amplitudes.add(
                                    AmplitudeSample(
                                        duration,
                                        maxAmplitude.toFloat(),
                                        isMarked,
                                        null
                                    ).apply {
                                        isActiveSegment = false
                                    }
                                )
                                currentIndex = amplitudes.lastIndex
                                animator.start()
                            }

                            else -> {
                                // In any other state the index moves on its own rather than
                                // following the duration. At or past the last sample it appends;
                                // otherwise it overwrites the sample at currentIndex and steps
                                // forward one.
                                if (currentIndex >= amplitudes.lastIndex) {
                                    amplitudes.add(
                                        AmplitudeSample(
                                            duration,
                                            maxAmplitude.toFloat(),
                                            isMarked,
                                            null
                                        )
                                    )
                                    currentIndex = amplitudes.lastIndex
                                } else {
                                    amplitudes[currentIndex] =
                                        amplitudes[currentIndex].apply {
                                            amplitude = maxAmplitude.toFloat()
                                            isActiveSegment = true
                                        }
                                    currentIndex++
                                }

                                // Animates toward bar width plus spacing times offset over 100 ms.
                                // With width 4, spacing 2 and offset -3 the target is -18, and an
                                // offset of 0 gives 0. Each frame goes to WaveAnimatorListener.
                                val anim = ValueAnimator.ofFloat(
                                    (barWidth + barSpacing) * offset
                                )
                                anim.duration = 100L
                                anim.addUpdateListener(WaveAnimatorListener(this))
                                anim.start()
                            }
                        }
                    }
                }

                // Flags sit one sample before sampleIndex, so a mark at 2,350 ms is placed at
                // index 22, with an empty label.
                if (isMarked) {
                    activity.adapter.addFlag(
                        FlagModel(
                            sampleIndex - 1,
                            duration,
                            ""
                        )
                    )
                }
            }
        }
    }
}
