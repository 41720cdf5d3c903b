/*
 * Sets the contract that the recording service uses for every format. setup comes first, then
 * start, with any number of pause and resume calls before stop, and getAmplitude and
 * getCurrentState are read in between. State is reported as one of three fixed integer codes.
 * Failures during capture come back through ErrorCallback with a code and a text.
 */
package app.recorder

import android.content.Context

/**
 * One way of capturing audio into a file: [AacRecorder] (MediaRecorder, .m4a), [Mp3Recorder] and
 * [WavRecorder] (AudioRecord PCM, .mp3 and .wav). The recording service drives it through setup,
 * start, pause, resume and stop, and polls [getAmplitude] for the live waveform.
 */
interface Recorder {

    /**
     * Prepares the recorder for [start]: [audioSource] is e.g. MediaRecorder.AudioSource.MIC,
     * [sampleRate] the sampling rate in Hz, [bitRate] the encoder bitrate in bits per second,
     * [channels] the channel count and [output] the file to write.
     */
    fun setup(
        context: Context,
        audioSource: Int,
        sampleRate: Int,
        bitRate: Int,
        channels: Int,
        output: String
    )

    fun start()

    fun pause()

    fun resume()

    fun stop()

    /** The latest input level, polled about every 100 ms for the waveform. */
    fun getAmplitude(): Int

    /** One of [STATE_NOT_RECORDING], [STATE_PAUSED] or [STATE_RECORDING]. */
    fun getCurrentState(): Int

    /** Told when recording fails on its own, e.g. 47563 when storage runs out, 34785 on an error. */
    interface ErrorCallback {
        /**
         * For example, WavRecorder passes an exception's toString as error.
         */
        fun onError(code: Int, error: String)
    }

    companion object {
        const val STATE_NOT_RECORDING = 9871
        const val STATE_PAUSED = 9872
        const val STATE_RECORDING = 9873
    }
}
