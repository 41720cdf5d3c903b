/*
 * Routes clicks from several screens to one handler, where id picks both the action and the type
 * that target is cast to: 0 closes a RenameDialog, 1 toggles select-all in TrashActivity, 2 opens
 * settings from MainActivity, 3 finishes PlayerActivity, and any other id dismisses a
 * RateBarDialog. A target that does not match its id fails the cast with ClassCastException. Ids 1
 * to 3 share the ClickGuard.locked flag, so while it is set these clicks return without acting.
 */
package app.ui.dialogs

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import app.analytics.logEvent
import app.utils.ClickGuard
import app.recordings.postDelayedClick
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.Trash.TrashActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.player.PlayerActivity
import com.example.voicerecorder.screens.u1e63ettings.SettingActivity
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog

class ActionClickListener(
    val target: Any,
    val id: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (id) {

            // RenameDialog's close button uses this branch, and the dismissal also reaches
            // EditDialogDismissListener, which calls the callback's onDismiss.
            0 -> {
                (target as RenameDialog).dialog.dismiss()
            }

            1 -> {
                val activity = target as TrashActivity
                // Sets the shared guard, then hands postDelayedClick a main-looper Handler with a
                // 200 ms delay; the other guarded branches here use 1000 and 500 ms.
                if (ClickGuard.locked) return
                ClickGuard.locked = true
                postDelayedClick(Handler(Looper.getMainLooper()), 200)

                val adapter = activity.recyclerAdapter

                if (adapter != null && adapter.isInSelectionMode) {

                    val selectedCount = adapter.items.count { it.isSelected }

                    // items of type 0 are the selectable recordings
                    val total = adapter.items.count { it.type == 0 }

                    // selectedCount counts selected items of any type while total counts only type
                    // 0. With 5 recordings and 2 selected, 2 < 5, so all five are selected and the
                    // title becomes "5 " plus the multi-select text. With 5 of 5 selected,
                    // selection is cleared and selection mode ends. An empty list gives 0 >= 0 and
                    // also ends selection mode.
                    if (selectedCount >= total) {

                        adapter.items.forEach { it.isSelected = false }
                        adapter.isInSelectionMode = false
                        adapter.notifyDataSetChanged()

                        activity.binding.selectIcon.setImageResource(R.drawable.select_all)
                        activity.binding.selectIcon.visibility = View.GONE
                        activity.binding.selectionBar.visibility = View.GONE
                        activity.binding.titleText.text = activity.getString(R.string.trash_heading)

                    } else {

                        var count = 0
                        if (adapter.items.isNotEmpty()) {
                            adapter.items.forEach {
                                if (it.type == 0) {
                                    it.isSelected = true
                                }
                            }

                            adapter.notifyDataSetChanged()

                            count = adapter.items.count { it.type == 0 && it.isSelected }
                        }

                        activity.binding.titleText.text =
                            "$count ${activity.getString(R.string.multi_select_title)}"
                        activity.binding.selectIcon.setImageResource(R.drawable.select_none)
                    }

                } else {

                    // Outside selection mode the clicked view itself is hidden along with the
                    // selection bar, and the heading is restored.
                    view.visibility = View.GONE
                    activity.binding.selectionBar.visibility = View.GONE
                    activity.binding.titleText.text = activity.getString(R.string.trash_heading)
                }
            }

            2 -> {
                val activity = target as MainActivity
                if (ClickGuard.locked) return
                ClickGuard.locked = true
                postDelayedClick(Handler(Looper.getMainLooper()), 1000)
                activity.playerFragment.collapse()
                activity.startActivity(Intent(activity, SettingActivity::class.java))

                activity.logEvent("Setting_click", "setting icon clicked from home")
            }

            3 -> {
                val activity = target as PlayerActivity
                if (ClickGuard.locked) return
                ClickGuard.locked = true
                postDelayedClick(Handler(Looper.getMainLooper()), 500)
                activity.finish()
            }

            else -> (target as RateBarDialog).dismissAllowingStateLoss()
        }
    }
}
