package com.airbnb.lottie

import androidx.lifecycle.lifecycleScope
import com.example.voicerecorder.screens.editor.EditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The R8-merged runnable the editor builds by name with a mode. Mode 2 runs after the user
 * confirms leaving the editor: it starts [EditorActivity.delayedHome] off the main thread, which
 * waits and then returns to the main screen.
 */
class B_2(private val target: Any, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            2 -> {
                val activity = target as EditorActivity
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    activity.delayedHome()
                }
            }
        }
    }
}
