/*
 * Handles a click for one of two screens, chosen by kind. Kind 0 flips the GoogleDrive
 * should_backup preference and shows or hides the backup views. Any other kind stops
 * EditorActivity playback and parks the waveform pointer. Both branches return at once while
 * ClickGuard.locked is set, and set it otherwise.
 */
package app.ui.drive

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import app.utils.ClickGuard
import app.recordings.ValidatorHelper
import com.example.voicerecorder.R
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.editor.EditorActivity

class BackupToggleListener(
    private val activity: AppCompatActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {

            // GoogleDrive: toggle automatic backup
            0 -> {
                val drive = activity as GoogleDrive

                if (ClickGuard.locked) return
                ClickGuard.locked = true

                ValidatorHelper.postDelayedClick(
                    Handler(Looper.getMainLooper()),
                    1000L
                )

                val prefs = drive.preferences
                val current = prefs.getShouldBackup()
                val newValue = !current

                val connectionType =
                    NetworkReceiver.ConnectionTypeResolver.getConnectionType(drive)
                val backupOver =
                    drive.preferences.getBackupOver()

                // WIFI needs a Wi-Fi connection, ANY accepts any connection
                val allowBackup =
                    !current && connectionType != -1 && backupOver != -1 &&
                            (if (backupOver != NetworkReceiver.WIFI) backupOver == NetworkReceiver.ANY else connectionType == NetworkReceiver.WIFI)

                // Backup restarts only when switching from off to on: current must be false,
                // connectionType and backupOver must not be -1, and backupOver must be ANY, or
                // WIFI while on Wi-Fi. For example, off with backupOver WIFI on a mobile
                // connection gives false: the views hide, no toast shows, and true is still saved.
                if (allowBackup) {
                    drive.refreshBackupProcess()
                    drive.updateBackupUi(drive.preferences.getBackupMethod())
                } else {
                    drive.hideBackupViews()
                    // The toast only appears when there is no connection at all; a wrong
                    // connection type hides the views silently.
                    if (connectionType == -1) {
                        Toast.makeText(
                            drive.applicationContext,
                            drive.getString(R.string.connect_internet),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // The flipped value is written whatever allowBackup was, so switching off always
                // hides the views and stores false.
                prefs.prefs.edit {
                    putBoolean("should_backup", newValue)
                }

            }

            // EditorActivity: stop playback
            else -> {
                val editor = activity as EditorActivity

                if (ClickGuard.locked) return
                ClickGuard.locked = true

                ValidatorHelper.postDelayedClick(
                    Handler(Looper.getMainLooper()),
                    500L
                )

                // Only mode 1 is paused, but the pointer, mode and icon below are reset in every
                // case.
                if (editor.selectedMode == 1) {
                    editor.viewModel.pausePlayback()
                }

                val wave = editor.binding.waveform

                // Mode 0 parks the pointer on the right handle and any other mode parks it on the
                // last amplitude; invalidate then redraws it there.
                wave.pointerIndex = if (wave.miteNiaMode == 0) {
                    wave.rightHandle.index
                } else {
                    wave.amplitudes.lastIndex
                }

                wave.invalidate()

                editor.selectedMode = 0
                editor.binding.playPauseButton
                    .setImageResource(R.drawable.ic_play_recorder)
            }
        }
    }
}
