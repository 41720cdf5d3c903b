// Stand-in for an R8-renamed player analytics listener of a library that
// app.recordings.ValidatorHelper names; no published library has this name. Nothing is called on it.
package app.media.analytics

/** A player analytics listener. */
interface PlaybackListener {
    /** The time and place of a player event. */
    class EventInfo
}
