/*
 * Handles a click for one of two host screens, chosen by kind. Kind 0 opens AboutBackUpActivity
 * from GoogleDrive. Any other kind checks the EditorActivity recording and its selection, then
 * shows the save options dialog. Both branches return at once while ClickGuard.locked is set, and
 * set it before doing any work.
 */
package app.ui.drive

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.analytics.showLottieSnackbar
import app.utils.ClickGuard
import app.dialogs.SaveOptionsDialog
import app.recording.ClickGateResetTask
import app.recordings.ValidatorHelper
import app.ui.listeners.EditorSaveController
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.drive.AboutBackUpActivity
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.editor.EditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * For kind 0 the activity must be a GoogleDrive, and for any other kind an EditorActivity, or the
 * cast throws ClassCastException.
 */
class ActionClickListener(
    private val activity: AppCompatActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {

            0 -> {
                // GoogleDrive: open the backup info screen
                val drive = activity as GoogleDrive
                if (ClickGuard.locked) return

                ClickGuard.locked = true
                // Posts ClickGateResetTask on the main looper to run 1000 ms later; nothing in
                // this branch clears the lock itself.
                Handler(Looper.getMainLooper()).postDelayed(
                    ClickGateResetTask(),
                    1000
                )

                val intent = Intent(drive, AboutBackUpActivity::class.java)
                drive.startActivity(intent)
            }

            else -> {
                // EditorActivity: open the save dialog
                val editor = activity as EditorActivity
                if (ClickGuard.locked) return

                ClickGuard.locked = true
                // The delayed task goes through ValidatorHelper with 500 ms. It is posted before
                // the checks below, so it is already queued on every early return.
                ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 500)

                // If selectedMode is 1, playback is paused and the button shows the play icon
                // before any dialog opens.
                if (editor.selectedMode == 1) {
                    editor.viewModel.pausePlayback()
                    editor.binding.playPauseButton.setImageResource(R.drawable.ic_play_recorder)
                    editor.selectedMode = 0
                }

                val filePath = editor.args.filePath
                // A missing file shows a snackbar and launches handleBackPress in the lifecycle
                // scope on the IO dispatcher. The click then ends with no dialog.
                if (File(filePath).exists().not()) {
                    val msg = editor.getString(R.string.file_not_found)
                    editor.showLottieSnackbar(editor.binding.root, msg, 0, 3000)
                    editor.lifecycleScope.launch(Dispatchers.IO) {
                        editor.handleBackPress()
                    }
                    return
                }

                val mode = editor.binding.waveform.miteNiaMode
                // Modes 0 and 1 both need cutDuration of at least 2000, so 1999 shows the snackbar
                // and stops. Any other mode returns with no feedback.
                if (mode == 0) {
                    if (editor.cutDuration < 2000) {
                        editor.showLottieSnackbar(
                            editor.binding.root,
                            editor.getString(R.string.select_minimum_sound),
                            0,
                            3000
                        )
                        return
                    }
                } else if (mode == 1) {
                    if (editor.cutDuration < 2000) {
                        editor.showLottieSnackbar(
                            editor.binding.root,
                            editor.getString(R.string.select_minimum_sound),
                            0,
                            3000
                        )
                        return
                    }
                } else {
                    return
                }

                // A zero-length selection is widened by 100. For example, start=end=300 gives
                // start 200, while start=end=50 gives end 150, because start cannot move below 0.
                if (editor.startPosition == editor.endPosition) {
                    if (editor.startPosition >= 100) {
                        editor.startPosition = editor.endPosition - 100
                    } else {
                        editor.endPosition = editor.startPosition + 100
                    }
                }

                val dialog = SaveOptionsDialog(
                    editor,
                    editor.layoutInflater,
                    EditorSaveController(editor),
                    editor.args.name
                ).dialog

                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                dialog.show()
            }
        }
    }
}
