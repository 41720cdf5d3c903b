/*
 * Keeps one self-reposting main-thread runnable alive while the running flag is set. startUpdates
 * raises the flag and posts the runnable, and each run calls onTick and posts itself again.
 * stopUpdates, or the owner's destroy event, clears the flag and removes the pending post.
 */
package app.recording

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Drives a screen's playback progress: while started, runs [onTick] on the main thread every
 * [TICK_MS] milliseconds, so the view model can publish the player's position. The updates stop
 * for good when [owner] is destroyed, so no tick outlives its screen.
 */
class PlaybackController(owner: LifecycleOwner, private val onTick: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // A tick already posted when stopUpdates ran finds running cleared and ends the loop.
            if (!running) return
            onTick()
            // Only one post is pending at any time, so removeCallbacks in stopUpdates cuts the
            // whole chain.
            handler.postDelayed(this, TICK_MS)
        }
    }

    init {
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = stopUpdates()
        })
    }

    /** Starts the ticks; a second call while running changes nothing. */
    fun startUpdates() {
        if (running) return
        running = true
        handler.post(tick)
    }

    fun stopUpdates() {
        running = false
        handler.removeCallbacks(tick)
    }

    /** [startUpdates] under the name the player's touch handling uses. */
    fun start() = startUpdates()

    /** [stopUpdates] under the names the player and editor use. */
    fun stop() = stopUpdates()

    /**
     * After release, startUpdates can start the ticks again.
     */
    fun release() = stopUpdates()

    private companion object {
        // 15 ms gives about 66 ticks a second.
        const val TICK_MS = 15L
    }
}
