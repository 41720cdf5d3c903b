package handlers

import android.view.View
import androidx.core.content.edit
import com.example.voicerecorder.R
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.screens.drive.GoogleDrive

/**
 * The Drive screen's click listener built with a mode: mode 2 is the Wi-Fi only row of automatic
 * backups, which switches backups between Wi-Fi only and any network ("backup_over", the codes
 * NetworkReceiver compares the connection with) and shows the choice.
 */
class ClickListenerHolder(private val drive: GoogleDrive, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (mode != 2) return
        val wifiOnly = drive.preferences.getBackupOver() != NetworkReceiver.WIFI
        drive.preferences.prefs.edit { putInt("backup_over", if (wifiOnly) NetworkReceiver.WIFI else NetworkReceiver.ANY) }
        drive.binding.backupOverText.text =
            drive.getString(if (wifiOnly) R.string.wifi_only else R.string.wifi_and_mobile_data)
    }
}
