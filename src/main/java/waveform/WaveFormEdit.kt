package waveform

/**
 * The selection as it stood before an edit: copies of the [left] and [right] handles, kept so the
 * edit can be undone or redone.
 */
data class WaveFormEdit(
    val left: WaveFormMarker,
    val right: WaveFormMarker,
)
