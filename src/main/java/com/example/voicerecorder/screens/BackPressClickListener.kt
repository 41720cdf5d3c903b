/*
 * For modes 1 and 2 it forwards the click to the activity's back dispatcher, and target must then
 * be a ComponentActivity.
 */
package com.example.voicerecorder.screens

import android.view.View
import androidx.activity.ComponentActivity

/**
 * A screen's back button, built with a mode: mode 1 is the Drive
 * screen's back button and mode 2 the editor's. Both act as the system back press, so each
 * screen's own back callback (the editor's discard dialog, for one) decides what happens.
 */
class BackPressClickListener(private val target: Any, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            // Any other mode ignores the click.
            1, 2 -> (target as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        }
    }
}
