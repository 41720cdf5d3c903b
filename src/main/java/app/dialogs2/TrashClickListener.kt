/*
 * Handles two clicks by kind. Kind 0 closes a row options menu and then runs its delete action;
 * any other kind acts as the trash screen's back control. That control leaves selection mode when
 * the adapter is in it; otherwise it releases the player and finishes the activity.
 */
package app.dialogs2

import android.os.Handler
import android.os.Looper
import android.view.View
import app.recordings.ValidatorHelper
import app.utils.ClickGuard
import com.example.voicerecorder.screens.Trash.TrashActivity

class TrashClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val optionsMenu = target as RowOptionsMenu
                optionsMenu.dialog.dismiss()
                optionsMenu.actions.onDelete()
            }

            else ->{
                val activity = target as TrashActivity
                // Taps made while ClickGuard.locked is true are ignored, just as in the other
                // guarded listeners.
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    ValidatorHelper.scheduleClickReset(Handler(Looper.getMainLooper()), 500L)
                    val trashAdapter = activity.recyclerAdapter
                    // A missing adapter counts as not selecting, so the screen closes.
                    if (trashAdapter == null || !trashAdapter.inSelectionMode) {
                        val viewModel = activity.viewModel

                        if (viewModel != null) {
                            // The player is released, when a view model exists, before the
                            // activity finishes.
                            viewModel.releasePlayer()
                        }

                        activity.finish()
                    } else {
                        activity.resetSelectionMode()
                    }


                }
            }

        }
    }
}
