/*
 * Maps the trash list's row names onto RecordingItem's own flags and stores nothing else: expanded
 * reads and writes isPlaying, and playing reads and writes isPaused.
 */
package app.recordings

import entities.RecordingItem

/**
 * The trash list's row state under the names [TrashListAdapter] and its listeners use: an
 * expanded row is the one in a playback session, and [playing] set means that row shows the play
 * icon (its playback is paused).
 */
var RecordingItem.expanded: Boolean
    get() = isPlaying
    set(value) { isPlaying = value }

var RecordingItem.playing: Boolean
    get() = isPaused
    set(value) { isPaused = value }
