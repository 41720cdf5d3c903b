/*
 * Defines the editor waveform's callbacks to its screen. Implementers supply the abstract methods.
 * The default methods below map the names that the waveform and its undo and redo code call onto
 * those, so an implementation that overrides only the base callbacks still receives every event.
 */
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

    /**
     * Reached from onWaveformReady.
     */
    fun onZoomOutDisabled()

    /**
     * Reached from onWaveformDrawn.
     */
    fun onZoomInDisabled()

    /**
     * Reached from onRedoAvailable.
     */
    fun onRedoEnabled()

    fun onRedoDisabled()

    /**
     * Reached from onUndoAvailable and from onHandleReleased.
     */
    fun onUndoEnabled()

    fun onUndoDisabled()

    /** Playback reached the end of what is played and stopped. */
    fun onPlaybackStopped()

    // The waveform and its undo and redo listeners report under these names; they pass on to the
    // callbacks above.

    /** Every sample already has a bar, so there is nothing to zoom in to. */
    fun onWaveformDrawn() = onZoomInDisabled()

    /** ...nor out to. */
    fun onWaveformReady() = onZoomOutDisabled()

    /** A handle was let go: the edit pushed when it was grabbed can now be undone. */
    fun onHandleReleased() = onUndoEnabled()

    /**
     * Same position in ms as onSeek receives.
     */
    fun onPointerChanged(position: Long) = onSeek(position)

    /** An undo or redo put the handles back at [startTime] and [endTime]. */
    fun onSelectionRestored(startTime: Long, endTime: Long) = onRangeChanged(startTime, endTime)

    /**
     * The undo and redo listeners report availability through these four, each forwarding to the
     * matching enable or disable callback.
     */
    fun onUndoAvailable() = onUndoEnabled()

    fun onUndoUnavailable() = onUndoDisabled()

    fun onRedoAvailable() = onRedoEnabled()

    fun onRedoUnavailable() = onRedoDisabled()
}
