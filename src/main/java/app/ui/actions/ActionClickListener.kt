/*
 * Handles a click for one of three screens chosen by the type code: 0 is the trash screen, 1 is
 * the main screen, and any other value is the player screen, with the activity cast to match. Each
 * branch first checks and sets ClickGuard.locked, dropping clicks while it is held, and then
 * schedules work on the main looper 500 ms later. Trash asks to confirm permanent deletion of the
 * selected items. Main opens search and logs analytics. Player shows the options dialog and logs
 * an event.
 */
package app.ui.actions

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.recordings.postDelayedClick
import app.analytics.logEvent
import app.dialogs2.PlayerOptionsDialog
import app.utils.ClickGuard
import app.dialogs.ConfirmDialog
import app.tracking.logEventSuccess
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.Trash.TrashActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.player.PlayerActivity

class ActionClickListener(
    val activity: AppCompatActivity,
    val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each cast throws ClassCastException if the activity is not the class expected for its
        // type.
        when (type) {
            0 -> {
                (activity as TrashActivity).apply {
                    // apply is inline, so this return exits onClick itself.
                    if (ClickGuard.locked) return
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).apply {
                        postDelayedClick(this, 500L)
                    }

                    val adapter = recyclerAdapter
                    // The dialog appears only when an adapter exists and is in selection mode.
                    // Otherwise the click only takes the lock.
                    if (adapter != null && adapter.inSelectionMode) {
                        // The count of selected items fills the message, for example 3 selected
                        // items gives files_will_be_deleted formatted with 3.
                        val selectedItemsCount = adapter.items.count { it.isSelectedData }
                        ConfirmDialog(
                            context = this,
                            inflater = layoutInflater,
                            title = this.getString(R.string.delete_permanently),
                            message = this.getString(R.string.files_will_be_deleted, selectedItemsCount),
                            positiveButton = getString(R.string.delete),
                            negativeButton = getString(R.string.cancel),
                            confirmListener = TrashActivity.DeleteSelectedHandler(this)
                        ).show()
                    }

                }
            }

            1 -> {
                (activity as MainActivity).apply {
                    if (ClickGuard.locked) return
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).apply {
                        postDelayedClick(this, 500L)
                    }
                    // Search opens only on view pager page index 1, but the analytics event below
                    // is logged on every page.
                    if (binding.viewPager.currentItem == 1) {
                        // Show search edit text & set search flag
                        showSearchKeyboard()
                        playerFragment.isSearching = true
                    }
                    val bundle = logEventSuccess("Search","Listen Search trash press")
                    // When analytics is null, no event is sent.
                    analytics?.logEvent(
                        "Search",
                        bundle
                    )
                }

            }

            else -> {
                (activity as PlayerActivity).apply {
                    if (ClickGuard.locked) return
                    ClickGuard.locked = true
                    // Unlike the other branches, this one posts ClickGateResetTask directly
                    // instead of calling postDelayedClick.
                    Handler(Looper.getMainLooper()).postDelayed(
                        app.recording.ClickGateResetTask(),
                        500L
                    )
                    val dialog = PlayerOptionsDialog(
                        this,
                        layoutInflater,
                        args,
                        menuListener,
                    ).dialog

                    dialog.show()
                    logEvent(
                        "Players_Screen_Option",
                        "Player options icon clicked"
                    )
                }
            }
        }
    }

}
