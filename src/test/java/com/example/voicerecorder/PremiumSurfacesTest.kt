/*
 * Opens the main and settings screens as a free user and as a paid user, and checks ad slots,
 * premium screens and rate dialogs. settingsList reaches the settings RecyclerView through its nav
 * host. tapRow finds a row by item id, scrolls it into view and clicks it. openAndClose takes the
 * activity an opener started, checks its class, builds it and presses its button. Paid state is
 * switched with d_2.setActivePurchaseForTest and reset after every test.
 */
package com.example.voicerecorder

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.recordings.SettingsListAdapter
import app.utils.ClickGuard
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.u1e63ettings.SettingActivity
import com.example.voicerecorder.screens.u1e63ettings.settings_main
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.PlainScreenActivity
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.FreshDatabase
import testsupport.FreshPremiumHelper

/** The ad slots, premium screens and rate dialog as PremiumHelper's stand-in answers (unpaid unless a test says paid). */
@RunWith(RobolectricTestRunner::class)
class PremiumSurfacesTest {

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    @get:Rule
    val database = FreshDatabase()

    @Before
    fun unlock() {
        // The click lock is static; an earlier test may have left it set.
        ClickGuard.locked = false
    }

    /**
     * The purchase flag is set through a static call, so it is turned back to unpaid after every
     * test.
     */
    @After
    fun unpaid() = d_2.setActivePurchaseForTest(false)

    /**
     * idleFor advances the clock by 1 s, so tasks delayed up to that long also run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun settingsList(): RecyclerView {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val navHost = settings.supportFragmentManager.findFragmentById(R.id.settingsNavHost) as NavHostFragment
        // The cast fails if the nav host's primary fragment is not settings_main.
        return (navHost.childFragmentManager.primaryNavigationFragment as settings_main).binding.recyclerView
    }

    private fun rowIds(list: RecyclerView) = (list.adapter as SettingsListAdapter).items.map { it.itemId }

    /** Taps the settings row that reports [id], as a user taps it. */
    private fun tapRow(list: RecyclerView, id: Int) {
        // If the id is absent, indexOf gives -1, and the !! below then fails.
        val position = rowIds(list).indexOf(id)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view first.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Opens the premium screen [opener] started, checks its kind and closes it with its button. */
    private fun openAndClose(opener: Activity, kind: Class<out PlainScreenActivity>) {
        val intent = shadowOf(opener).nextStartedActivity
        assertEquals(kind.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(kind, intent).setup().get()
        // The stand-in screen's only button closes it.
        ((screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as Button).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun freeUserSeesAdsOpensAndClosesThePremiumScreensAndGetsTheRateDialog() {
        // visible() attaches the window, which isShown needs.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        assertTrue(main.findViewById<View>(R.id.bannerAdView).isShown)
        assertTrue(main.binding.premiumButton.isShown)
        main.binding.premiumButton.performClick()
        openAndClose(main, RelaunchPremiumActivity::class.java)

        val list = settingsList()
        val settings = list.context as Activity
        // Rows 1 and 13 each open StartLikeProActivity, and row 15 opens the rate dialog.
        tapRow(list, 1)
        openAndClose(settings, StartLikeProActivity::class.java)
        tapRow(list, 13)
        openAndClose(settings, StartLikeProActivity::class.java)
        tapRow(list, 15)
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rate.isShowing)
        // A "Rate" answer makes the main screen's exit offer the dialog again, and closing it ends the screen.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Once the rate dialog has been answered, back shows a new rate dialog instead of
        // finishing the screen.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(main.isFinishing)
        val exitRate = ShadowDialog.getLatestDialog() as AlertDialog
        // !== checks identity, so the exit dialog must be a different object from the first one.
        assertTrue(exitRate !== rate && exitRate.isShowing)
        exitRate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun paidUserSetByTheTestSeesNoAdSlotsAndNoOffers() {
        d_2.setActivePurchaseForTest(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        assertFalse(main.findViewById<View>(R.id.bannerAdView).isShown)
        assertFalse(main.binding.premiumButton.isShown)
        val list = settingsList()
        // A paid user's list has no row with id 1.
        assertFalse(1 in rowIds(list))
        assertEquals(main.getString(R.string.premium), (list.adapter as SettingsListAdapter).items.first { it.itemId == 13 }.text1)
        // Its row then shows the paying user's note instead of the offer.
        tapRow(list, 13)
        // Null means the tap started no activity; a dialog opens instead.
        assertNull(shadowOf(list.context as Activity).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
