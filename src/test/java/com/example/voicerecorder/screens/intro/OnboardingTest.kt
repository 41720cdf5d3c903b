/*
 * Starts the app's real launcher, intro and settings screens under Robolectric and checks where
 * the language choice is stored, the app locale and which activity is started next. Every activity
 * goes through start, so destroyStarted can tear it down after the test. Language rows are found
 * by adapter position in the languageList RecyclerView. A row counts as selected when its radio
 * image was inflated from the checked drawable. The stored language lives under current_language
 * in recorder_preferences, which the tests seed and read directly.
 */
package com.example.voicerecorder.screens.intro

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.u1e63ettings.SettingActivity
import com.example.voicerecorder.screens.u1e63ettings.settings_main
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import settings.listeners.SettingsRowHandler
import testsupport.FreshPremiumHelper

/**
 * The intro's pages, the language choice and the way on to the main screen, and the same
 * language screen opened from settings.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    /** Activities this test started, destroyed after it so no later test finds them alive. */
    private val started = mutableListOf<ActivityController<out Activity>>()

    /**
     * Each controller goes through pause, stop and destroy in turn.
     */
    @After
    fun destroyStarted() = started.forEach { it.pause().stop().destroy() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The controller is recorded before setup, so a test that fails during create still has its
     * activity torn down.
     */
    private fun <T : Activity> start(controller: ActivityController<T>): T {
        started += controller
        return controller.setup().get()
    }

    /** The manifest's launcher activity, started as a home screen starts it. */
    private fun launch(): Activity {
        // The launcher class is read from the manifest's launch intent, so the test follows
        // whatever the manifest names.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return start(Robolectric.buildActivity(launcher, intent))
    }

    /**
     * The cast throws if the fragment at hostId is not a NavHostFragment.
     */
    private fun navController(activity: AppCompatActivity, hostId: Int): NavController =
        (activity.supportFragmentManager.findFragmentById(hostId) as NavHostFragment).navController

    private fun languageRow(activity: Activity, position: Int): View {
        val list = activity.findViewById<RecyclerView>(R.id.languageList)
        // The view holder is null for a row not laid out, and !! then fails the test.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Selection is read from the resource id the radio's drawable was created from.
     */
    private fun isChecked(row: View): Boolean =
        shadowOf(row.findViewById<ImageView>(R.id.imgLanguageRadio).drawable).createdFromResId == R.drawable.checked

    /**
     * Null when no language has been saved.
     */
    private fun savedLanguage(): String? =
        app.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE).getString("current_language", null)

    private fun pressBack(activity: AppCompatActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    @Test
    fun firstRunStepsThroughThePagesPicksSpanishAndLandsOnTheMainScreen() {
        val intro = launch() as IntroActivity
        // Three taps of the action button step past the pages onto the language destination.
        repeat(3) {
            intro.findViewById<View>(R.id.actionButton).performClick()
            idle()
        }
        assertEquals(R.id.navigation_language, navController(intro, R.id.introNavHost).currentDestination!!.id)

        // Row 2 is Spanish; picking it applies it, saves it and goes on.
        languageRow(intro, 2).performClick()
        idle()

        // The choice is saved, applied as the app locale, and followed by MainActivity with the
        // intro finishing.
        assertEquals("es", savedLanguage())
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)

        // The finished intro is not shown again: the next launch goes straight on.
        val again = launch()
        // With the intro done, the launcher starts MainActivity at once and finishes itself.
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun backInTheIntroGoesFromThePagesToTheLanguageAndThenToTheMainScreen() {
        val intro = launch() as IntroActivity

        // One back from the pages lands on the language destination without finishing the
        // activity.
        pressBack(intro)
        assertEquals(R.id.navigation_language, navController(intro, R.id.introNavHost).currentDestination!!.id)
        // PARENT=INTRO_ACTIVITY: no back button, and back leaves for the main screen.
        assertFalse(intro.findViewById<View>(R.id.backButton).isShown)
        assertFalse(intro.isFinishing)

        pressBack(intro)
        // A second back starts MainActivity and finishes the intro.
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun fromSettingsTheSavedLanguageShowsSelectedAndBothPickAndBackReturnToSettings() {
        // Seeded before settings start, so the language screen must show it as selected.
        app.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE).edit()
            .putString("current_language", "it").commit()
        val settings = start(Robolectric.buildActivity(SettingActivity::class.java))
        val navController = navController(settings, R.id.settingsNavHost)
        // The nav host's primary navigation fragment is the page shown, cast to settings_main for
        // the row handler.
        val settingsPage = settings.supportFragmentManager.findFragmentById(R.id.settingsNavHost)!!
            .childFragmentManager.primaryNavigationFragment as settings_main
        // The handler, called with 5, opens the language destination, as the assertion inside
        // checks.
        val openLanguage = {
            SettingsRowHandler(settings, settingsPage).invoke(5)
            idle()
            assertEquals(R.id.language_fragment, navController.currentDestination!!.id)
        }

        openLanguage()
        // Row 7 is Italian.
        assertTrue(isChecked(languageRow(settings, 7)))
        assertFalse(isChecked(languageRow(settings, 0)))
        // Opened from settings, the language screen shows a back button, unlike in the intro.
        assertTrue(settings.findViewById<View>(R.id.backButton).isShown)

        // Row 1 is English: picking it saves it and returns to the settings page.
        languageRow(settings, 1).performClick()
        idle()
        assertEquals("en", savedLanguage())
        // Picking in settings pops back to the settings page instead of starting MainActivity.
        assertEquals(R.id.settings_fragment, navController.currentDestination!!.id)

        openLanguage()
        assertTrue(isChecked(languageRow(settings, 1)))
        pressBack(settings)
        assertEquals(R.id.settings_fragment, navController.currentDestination!!.id)
        assertFalse(settings.isFinishing)
        // Back also only pops the destination: settings stay open and no activity is started.
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}
