// Stand-in for PremiumHelper's PhDeleteAccountActivity (account deletion screen), which no registry
// serves: a plain screen that can be closed. There is no account service, so nothing is deleted.
package com.zipoapps.premiumhelper.ui.settings.delete_account

import android.app.Activity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import android.content.Intent
import androidx.fragment.app.Fragment
import com.zipoapps.premiumhelper.ui.PlainScreenActivity

class PhDeleteAccountActivity : PlainScreenActivity("Delete account") {

    /** Opens the deletion screen from a fragment; registered while the fragment is created. */
    class Launcher(private val fragment: Fragment, onDeleted: () -> Unit) {
        private val launcher: ActivityResultLauncher<Intent> =
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) onDeleted()
            }

        /** Opens the screen with [title]. */
        fun c(title: String) {
            launcher.launch(
                Intent(fragment.requireContext(), PhDeleteAccountActivity::class.java).putExtra("title", title)
            )
        }
    }

    companion object {
        /** Registers the screen's launcher in [fragment]; [onDeleted] runs after a deletion. */
        fun a(fragment: Fragment, onDeleted: () -> Unit): Launcher = Launcher(fragment, onDeleted)
    }
}
