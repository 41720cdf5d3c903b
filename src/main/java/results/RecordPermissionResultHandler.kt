/*
 * Takes the result map of the multiple-permission request, permission name to granted, and opens
 * the recorder.
 */
package results

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import app.playfragment.callbacks.RecordFragment
import com.example.voicerecorder.screens.recorder.RecorderActivity

/**
 * Answer to the record tab's permission request: once every asked permission is granted, the
 * recorder opens, as a tap on the record button would have done.
 */
class RecordPermissionResultHandler(private val fragment: RecordFragment) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        // An empty map, which is what a cancelled request gives, is treated as denied, because
        // all() over no values would be true. isAdded stops requireContext from throwing once the
        // fragment is detached.
        if (result.isNotEmpty() && result.values.all { it } && fragment.isAdded) {
            fragment.startActivity(Intent(fragment.requireContext(), RecorderActivity::class.java))
        }
    }
}
