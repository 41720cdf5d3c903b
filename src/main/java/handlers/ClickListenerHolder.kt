/*
 * Serves two unrelated buttons with one listener type, casting target to the screen its mode
 * needs. Any other mode does nothing, and a target of the wrong type throws ClassCastException on
 * the first tap. Mode 2 flips the stored backup network setting and relabels its row on every tap.
 * Mode 3 takes the shared ClickGuard lock and pauses playback when the editor is in mode 1. It
 * then moves the waveform pointer and resets the editor to mode 0 with the play icon.
 */
package handlers

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.edit
import app.recordings.ValidatorHelper
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.editor.EditorActivity

/**
 * A click listener built with a mode, the mode picking the screen [target] is:
 * - 2: the Drive screen's Wi-Fi only row of automatic backups, which switches backups between
 *   Wi-Fi only and any network ("backup_over", the codes NetworkReceiver compares the connection
 *   with) and shows the choice;
 * - 3: the editor's "previous" button, which stops playback and puts the play pointer at the start
 *   of the playable span (the counterpart of the editor's "next" button).
 */
class ClickListenerHolder(private val target: Any, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            2 -> {
                val drive = target as GoogleDrive
                // wifiOnly is the new value: true whenever the stored one is not WIFI, so ANY
                // becomes WIFI and WIFI becomes ANY.
                val wifiOnly = drive.preferences.getBackupOver() != NetworkReceiver.WIFI
                // core-ktx's edit applies the change without waiting, since commit defaults to
                // false.
                drive.preferences.prefs.edit { putInt("backup_over", if (wifiOnly) NetworkReceiver.WIFI else NetworkReceiver.ANY) }
                drive.binding.backupOverText.text =
                    drive.getString(if (wifiOnly) R.string.wifi_only else R.string.wifi_and_mobile_data)
            }
            3 -> {
                val editor = target as EditorActivity
                if (ClickGuard.locked) return
                ClickGuard.locked = true
                ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 500L)
                if (editor.selectedMode == 1) {
                    editor.viewModel.pausePlayback()
                }
                val wave = editor.binding.waveform
                // The start of the playable span: the left handle in trim mode, otherwise the
                // first sample (-1 for an empty track).
                wave.pointerIndex = if (wave.miteNiaMode == 0) {
                    wave.leftHandle.index
                } else {
                    if (wave.amplitudes.isEmpty()) -1 else 0
                }
                wave.invalidate()
                editor.selectedMode = 0
                editor.binding.playPauseButton.setImageResource(R.drawable.ic_play_recorder)
            }
        }
    }
}
