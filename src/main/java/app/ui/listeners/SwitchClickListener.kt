package app.ui.listeners

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.analytics.logEvent
import app.dialogs2.SortFilterDialog
import app.recordings.postDelayedClick
import app.provider.PackageNameProvider as SortSelectionCallback
import app.utils.ClickGuard
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.main.MainActivity

/**
 * The branch is chosen by id. The activity must be the type that branch casts to, or the cast
 * throws.
 */
class SwitchClickListener constructor(
    private val activity: AppCompatActivity,
    private val id: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            // Redo mirrors the undo listener: pops from the redo stack and pushes the current
            // selection onto the undo stack.
            0 -> {
                if (!ClickGuard.isScreenUnlocked) {
                    ClickGuard.isScreenUnlocked = true
                    val uiHandlers = Handler(Looper.getMainLooper())
                    val redoLoggerCallback = 300L
                    uiHandlers.postDelayedClick(redoLoggerCallback)
                    (activity as EditorActivity).binding.waveForm.redo()
                }
            }
            1 -> {
                if (!ClickGuard.isScreenUnlocked) {
                    ClickGuard.isScreenUnlocked = true
                    Handler(Looper.getMainLooper()).postDelayedClick(500L)
                    val mainActivity = activity as MainActivity
                    // The sort dialog opens only when the pager is on page 1, but the event below
                    // is logged either way.
                    if (mainActivity.binding.viewPager.currentItem == 1) {
                        val playerFragment = mainActivity.playerFragment
                        val layoutInflater = mainActivity.layoutInflater
                        val sortDialog = SortFilterDialog(mainActivity, layoutInflater, SortSelectionCallback(playerFragment))
                        playerFragment.sortDialog = sortDialog
                        sortDialog.dialog.show()
                    }
                    mainActivity.logEvent("Sort", "Listen sort trash press")
                }
            }
            else -> {
                // Any other id closes the activity, with no ClickGuard check.
                activity.finish()
            }
        }
    }
}
