/*
 * Starts the app the way a home screen does. launch resolves the manifest's launcher activity from
 * the package's launch intent and builds it with Robolectric. The first test checks what the
 * Application left behind at start-up, then walks from the intro through the language step to a
 * main screen with two tabs. The second test makes one call before launch and expects the launcher
 * to hand straight to the main screen.
 */
package com.example.voicerecorder

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import com.example.voicerecorder.screens.intro.IntroActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.zipoapps.premiumhelper.e_2
import notification.ChannelSetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.FreshPremiumHelper

/**
 * The app starts as a user starts it, from the manifest's Application and launcher activity.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    /** The manifest's launcher activity, built from the launch intent a home screen sends. */
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class is resolved by name from the intent, so the test follows whatever the manifest
        // declares as its launcher.
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstRunGoesThroughTheIntroToTheMainScreenWithItsTwoTabs() {
        assertTrue(app is MyVoiceRecorder)
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(ChannelSetup.CHANNEL_ID)
        assertNotNull(channel)
        // The default passed is true, so a missing GOTO_SETTINGS key fails this check just as a
        // stored true does.
        assertFalse(app.getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).getBoolean("GOTO_SETTINGS", true))
        assertTrue(e_2.a().isStarted)

        val intro = launch()
        assertTrue(intro is IntroActivity)
        assertTrue(intro.findViewById<View>(R.id.skipButton).isShown)

        // Skipping the pages opens the language choice, whose button goes on to the main screen.
        click(intro, R.id.skipButton)
        click(intro, R.id.animationView)
        val next = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(intro.isFinishing)

        // The main screen is built from the intent the intro captured, as the system would start
        // it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val pager = main.findViewById<ViewPager2>(R.id.viewPager)
        // The pager holds exactly two pages, one for each bottom tab checked below.
        assertEquals(2, pager.adapter!!.itemCount)
        assertTrue(main.binding.bottomTabs.recordTab.isShown)
        assertTrue(main.binding.bottomTabs.recordingsTab.isShown)
    }

    @Test
    fun laterRunSkipsTheIntro() {
        // This call is made before launch; after it, the launcher is expected to start
        // MainActivity and finish at once.
        e_2.a().h.o(true, "intro_complete")

        val intro = launch()

        val next: Intent = shadowOf(intro).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(intro.isFinishing)
    }
}
