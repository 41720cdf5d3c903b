/*
 * One click listener whose kind picks the action and the type target is cast to: 0 a
 * TrashListAdapter, 1 a PlayerOptionsDialog, 2 an IntroFragment, any other value a MainActivity. A
 * target of another type throws ClassCastException on click. Only kind 0 checks and locks
 * ClickGuard.
 */
package app.recordings

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import app.analytics.logEvent
import app.bundles.AnalyticsBundles
import app.utils.ClickGuard
import app.dialogs2.PlayerOptionsDialog
import app.navigation.NavigationHelper
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.intro.IntroFragment
import com.example.voicerecorder.screens.main.MainActivity
import com.zipoapps.premiumhelper.e_2

public final class SwitchClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (this.kind) {
            0 -> {
                val adapter = this.target as TrashListAdapter
                if (ClickGuard.locked) return
                ClickGuard.locked = true
                ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 500L)
                val expandedIdx = adapter.expandedIndex
                // With expandedIndex outside the list, the click only locks the guard and does
                // nothing else.
                if (expandedIdx > -1 && expandedIdx < adapter.items.size) {
                    adapter.selectedIndex = -1
                    adapter.listener.onSelectionStarted()
                }
                return
            }
            1 -> {
                val dialog = this.target as PlayerOptionsDialog
                // The callback runs before the sheet is dismissed.
                dialog.callback.onContinueClick()
                dialog.sheet.dismiss()
                return
            }
            2 -> {
                val fragment: Fragment = this.target as IntroFragment
                val navController = NavigationHelper.findNavController(fragment)
                val bundle = AnalyticsBundles.create("PARENT", "INTRO_ACTIVITY")
                // The bundle records PARENT as INTRO_ACTIVITY for the main screen.
                navController.navigate(R.id.action_introFragment_to_mainFragment, bundle)
                e_2.a_2.a().h.o(true, "intro_complete")
                val context = fragment.requireContext()
                // The skip event is logged after navigation has been requested.
                logEvent(context, "Onboarding_Screen_Skip", "Onboarding_Screen_Skip clicked")
                return
            }
            else -> {
                val mainActivity = this.target as MainActivity
                // Both calls use tab index 1, colours first.
                mainActivity.updateTabColors(1)
                mainActivity.selectTab(1)
                return
            }
        }
    }
}
