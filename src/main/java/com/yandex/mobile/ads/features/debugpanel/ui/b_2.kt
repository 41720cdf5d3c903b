package com.yandex.mobile.ads.features.debugpanel.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import app.recordings.postDelayedClick
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.editor.EditorActivity
import dialogs.ChoiceDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The R8-merged click listener the screens build by name with a mode: mode 2 is the Drive
 * screen's "back up over" row, mode 3 the editor's zoom-in button.
 */
class b_2(private val target: Any, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            2 -> chooseBackupNetwork(target as GoogleDrive)
            3 -> zoomIn(target as EditorActivity)
        }
    }

    /**
     * Lets the user back up on Wi-Fi only or on any network, stores the choice under
     * "backup_over" (the codes NetworkReceiver compares the connection with) and shows it.
     */
    private fun chooseBackupNetwork(drive: GoogleDrive) {
        val choices = listOf(
            NetworkReceiver.WIFI to drive.getString(R.string.wifi_only),
            NetworkReceiver.ANY to drive.getString(R.string.wifi_and_mobile_data),
        )
        ChoiceDialog(drive, drive.getString(R.string.backup_over), choices, drive.preferences.getBackupOver()) { value, label ->
            drive.preferences.prefs.edit { putInt("backup_over", value) }
            drive.binding.backupOverText.text = label
        }.show()
    }

    /**
     * The editor's zoom-in, the reverse of EditorZoomOutClickListener: the visible bar count
     * doubles, up to one bar per sample. The buttons then follow through delayedControls: -1
     * nothing to zoom in, 0 every sample has its bar (zoom-in off), 1 zoomed in by double.
     */
    private fun zoomIn(activity: EditorActivity) {
        // Taps are ignored while the shared click lock is set, as on the zoom-out button.
        if (ClickGuard.locked) return
        ClickGuard.locked = true
        Handler(Looper.getMainLooper()).postDelayedClick(500L)
        val waveForm = activity.binding.waveForm
        val sampleCount = waveForm.amplitudes.size
        val zoomState = when {
            sampleCount > waveForm.visibleBarCount -> {
                val doubled = waveForm.visibleBarCount * 2
                if (doubled < sampleCount) {
                    waveForm.visibleBarCount = doubled
                    waveForm.setBarCount(doubled)
                    1
                } else {
                    waveForm.visibleBarCount = sampleCount
                    waveForm.setBarCount(sampleCount)
                    0
                }
            }
            else -> -1
        }
        activity.lifecycleScope.launch(Dispatchers.IO) {
            activity.delayedControls(zoomState)
        }
    }
}
