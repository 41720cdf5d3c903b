package com.vungle.ads.internal.platform

import androidx.activity.result.ActivityResultCallback
import com.example.voicerecorder.screens.main.MainActivity

/**
 * The R8-merged result callback the main screen builds by name for its permission request. The
 * result needs no handling: each action checks the permissions again when the user repeats it,
 * and a refused permission leads to the settings dialog on the next request.
 */
class a_2(private val activity: MainActivity) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {}
}
