package waveform

/**
 * What the editor waveform tells its screen: the selected range, where to seek, and which of the
 * zoom, undo and redo buttons can be used. Times are in ms.
 */
interface WaveFormListener {
    /** The left handle now stands at [startTime]. */
    fun onStartChanged(startTime: Long)

    /** The right handle now stands at [endTime]. */
    fun onEndChanged(endTime: Long)

    /** Both handles moved at once, e.g. when an edit is undone or redone. */
    fun onRangeChanged(startTime: Long, endTime: Long)

    /** Playback should continue from [position]. */
    fun onSeek(position: Long)

    fun onZoomOutDisabled()

    fun onZoomInDisabled()

    fun onRedoEnabled()

    fun onRedoDisabled()

    fun onUndoEnabled()

    fun onUndoDisabled()

    /** Playback reached the end of what is played and stopped. */
    fun onPlaybackStopped()
}
