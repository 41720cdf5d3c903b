/*
 * Handles clicks on the saving-option rows of MoreSettingsFragment by row index. Row 0 flips a
 * stored boolean, row 1 opens a rename dialog for the default title, and row 2 only shows a toast;
 * any other index does nothing.
 */
package settings.listeners

import android.widget.Toast
import app.ui.dialogs.RenameDialog
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment

//  Saving options click listener

class SavingOptionsHandler(val fragment: MoreSettingsFragment) : (Int) -> Unit {

    override fun invoke(clickedItem: Int) {

        fragment.requireContext()

        when (clickedItem) {

            0 -> {
                // The current value is read with default true, so the first click on a fresh
                // install stores false.
                fragment.prefs.sharedPreferences.edit()
                    .putBoolean(
                        "ask_before_Saving",
                        !fragment.prefs.sharedPreferences.getBoolean("ask_before_Saving", true)
                    ).apply()
            }


            1 -> {


                val fileName = fragment.requireActivity().getString(R.string.rename_file)
                // The dialog is prefilled with the stored default_title, or "recording_" if it is
                // unset, and DefaultTitleCallback receives the result.
                RenameDialog(
                    fileName, fragment.requireContext(), fragment.layoutInflater,
                    DefaultTitleCallback(fragment, clickedItem),
                    fragment.prefs.sharedPreferences.getString("default_title", "recording_"),
                    null
                ).show()
            }


            2 -> {
                Toast.makeText(fragment.requireContext(), "not yet implemented!", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }
}
