/*
 * Handles a tap on the Drive screen by opening a single-choice dialog of backup methods with the
 * stored one preselected, then saving the pick, showing its label and refreshing the rows that
 * depend on it.
 */
package actions

import android.view.View
import androidx.core.content.edit
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.drive.GoogleDrive
import dialogs.ChoiceDialog

/**
 * The Drive screen's click listener built with a mode: mode 1 is the backup method row, which
 * lets the user back up automatically (221) or by hand (222).
 */
class BackupMethodClickListener(private val drive: GoogleDrive, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A listener built with any other mode ignores taps.
        if (mode != 1) return
        val choices = listOf(
            221 to drive.getString(R.string.automatic_backup),
            222 to drive.getString(R.string.manual_backup),
        )
        ChoiceDialog(drive, drive.getString(R.string.backup_method), choices, drive.preferences.getBackupMethod()) { method, label ->
            drive.preferences.prefs.edit { putInt("backup_method", method) }
            drive.binding.backupMethodText.text = label
            // The Wi-Fi only row belongs to automatic backups alone.
            drive.updateBackupUi(method)
        }.show()
    }
}
