/*
 * Receives each requested permission mapped to whether it was granted, and reads none of it.
 */
package com.example.voicerecorder.screens.main

import androidx.activity.result.ActivityResultCallback

/**
 * The result callback of the main screen's permission request. The
 * result needs no handling: each action checks the permissions again when the user repeats it,
 * and a refused permission leads to the settings dialog on the next request.
 */
class PermissionResultCallback(private val activity: MainActivity) : ActivityResultCallback<Map<String, Boolean>> {
    /**
     * The map has one entry per requested permission, true when granted; this body leaves it
     * unread.
     */
    override fun onActivityResult(result: Map<String, Boolean>) {}
}
