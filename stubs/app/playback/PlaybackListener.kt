// Stand-in for an R8-renamed player analytics listener of a library (the listener type and its
// event info) that app.provider.MathAndLogHelper, app.dispatch.TypedCallback
// and app.ads.support.AdColorHelper name; no published library has this name. Nothing is called on it.
package app.playback

/** A player analytics listener. */
interface PlaybackListener {
    /** The time and place of a player event. */
    class EventInfo
}
