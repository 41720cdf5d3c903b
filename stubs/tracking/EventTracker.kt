// Stand-in for an R8-renamed analytics event tracker of a library, which
// app.ui.dialogs.CallbackAdapter names; no published library has this name.
package tracking

import playback.PlaybackEvent

interface EventTracker {
    class EventContext

    fun onEvent(event: PlaybackEvent)
}
