/*
 * Only mode 2 does anything, and target must then be an EditorActivity.
 */
package com.example.voicerecorder.screens.editor

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs after the user confirms leaving the editor (mode 2): it starts [EditorActivity.delayedHome]
 * off the main thread, which waits and then returns to the main screen.
 */
class DelayedHomeRunnable(private val target: Any, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            2 -> {
                val activity = target as EditorActivity
                // Launched in the activity's lifecycle scope on IO, so the wait doesn't block the
                // main thread and is cancelled if the editor is destroyed.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.delayedHome()
                }
            }
        }
    }
}
