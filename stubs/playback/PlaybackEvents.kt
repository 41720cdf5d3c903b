// Stand-in for R8-renamed player event types of a library (an event, and a listener told of state
// updates), which app.ui.dialogs.CallbackAdapter names; no published library has
// these names. Nothing in the app builds them.
package playback

class PlaybackEvent

interface PlaybackListener {
    fun onStateUpdate(state: Any?)
}
