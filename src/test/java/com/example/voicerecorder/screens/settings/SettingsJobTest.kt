/*
 * Checks the settings screen through its rows. tapRow finds a row by the item id
 * SettingsListAdapter reports, scrolls it into view and clicks it; openPage returns to the main
 * list before opening a sub-page; choose picks a label from the RadioButtons of the latest dialog.
 * Results are read back from row subtitles, from the preferences file and AppPreferences, and in
 * one test from the recorder the service sets up. Night mode and the click lock are static, so the
 * theme test clears them first and @After restores the night mode.
 */
package com.example.voicerecorder.screens.settings

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.recorder.WavRecorder
import app.utils.ClickGuard
import auth.SignInHelper
import app.recordings.SettingsListAdapter
import com.example.voicerecorder.R
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import com.example.voicerecorder.screens.Trash.TrashActivity
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.intro.LanguageFragment
import com.example.voicerecorder.screens.u1e63ettings.MoreSettingsFragment
import com.example.voicerecorder.screens.u1e63ettings.SettingActivity
import com.example.voicerecorder.screens.u1e63ettings.settings_main
import com.example.voicerecorder.services.AudioRecorderService
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity
import java.time.Duration
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import preferences.AppPreferences
import testsupport.FreshPremiumHelper

/** The settings screen's rows, their pickers and toggles, and what the next recording reads. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
    /**
     * JUnit makes a new instance for each test, so each test starts on a fresh settings screen
     * showing its main list.
     */
    private val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * The default night mode is global and the theme test changes it, so it is reset after every
     * test.
     */
    @After
    fun resetNightMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.settingsNavHost) as NavHostFragment

    /**
     * The primary navigation fragment is the page now shown.
     */
    private fun page(): Fragment = navHost().childFragmentManager.primaryNavigationFragment!!

    /**
     * Only the main list and MoreSettingsFragment have lists; any other page fails the cast.
     */
    private fun list(): RecyclerView = (page() as? settings_main)?.binding?.recyclerView ?: (page() as MoreSettingsFragment).binding.list

    /** Taps the row of the shown page that reports [id], as a user taps it. */
    private fun tapRow(id: Int) {
        val list = list()
        // An id the page does not list gives -1, and the tap then fails on the missing view
        // holder.
        val position = (list.adapter as SettingsListAdapter).items.indexOfFirst { it.itemId == id }
        // Scrolling and idling bind the row's view holder, which an off-screen row lacks.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun subtitle(id: Int): String? =
        (list().adapter as SettingsListAdapter).items.first { it.itemId == id }.text2

    /** The choices of the picker dialog now showing. */
    private fun choices(): List<RadioButton> =
        allViews(ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.content)!!).filterIsInstance<RadioButton>()

    /**
     * Pre-order walk over the view itself and every descendant.
     */
    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    private fun choose(label: String) {
        choices().first { it.text == label }.performClick()
        idle()
    }

    /** Back on the main settings list, opens the sub-page of main row [row]. */
    private fun openPage(row: Int) {
        // Pops back to settings_fragment and keeps it, so the row id refers to the main list
        // whatever page was open.
        navHost().navController.popBackStack(R.id.settings_fragment, false)
        idle()
        tapRow(row)
    }

    /** Format, sample rate and echo cancellation picked on the pages are what the recording service sets up with. */
    @Test
    fun formatSampleRateAndToggleChosenOnTheScreenAreUsedByTheNextRecording() {
        // Page 7 is audio setup; rows 1 and 3 are the format and the sample rate whose subtitles
        // are checked below.
        openPage(7)
        tapRow(1)
        choose("PCM(.wav)")
        tapRow(3)
        choose(app.getString(R.string.rate_8khz))
        assertEquals("PCM(.wav)", subtitle(1))
        assertEquals(app.getString(R.string.sampling_rate_8000_low), subtitle(3))
        // Row 2 of page 9 is the toggle read back as echoCancellation at the end.
        openPage(9)
        tapRow(2)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Registers 100000 total, free and available blocks for external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        val service = Robolectric.buildService(
            AudioRecorderService::class.java,
            Intent(app, AudioRecorderService::class.java).putExtra("COMMAND_HEADER", "START_RECORDING_NORMALLY")
        ).create().startCommand(0, 1).get()
        // The service sets its recorder up on a background thread; a WAV recorder is set up once its rate is known.
        val recorder = (1..250).firstNotNullOfOrNull {
            Thread.sleep(20)
            idle()
            (runCatching { service.recorder }.getOrNull() as? WavRecorder)?.takeIf { it.sampleRate != -1 }
        }
        // 8000 is the 8 kHz rate picked on the page.
        assertEquals(8000, recorder?.sampleRate)
        // Once started, the recorder and the service's timer are stopped; left running they would read
        // later tests' audio and tick the shared offset on.
        (1..250).firstOrNull { Thread.sleep(20); idle(); AudioRecorderService.idleState == "RECORDING" }
        service.stopRecorder()
        assertTrue(AppPreferences(app).getSettings().echoCancellation)
    }

    @Test
    fun eachAudioRowShowsItsStoredValue() {
        prefs.edit().putInt("recording_qty", 104).putString("recording_format", "audio/mpeg").putInt("microphone", 2)
            .putInt("sampling_rate", 48000).putInt("encoder_bitrate", 256000).putInt("audio_track", 2).apply()
        openPage(7)
        // In row order 0 to 5: stored 104 shows as Ultra, audio/mpeg as MP3, microphone 2 as voice
        // recognition, 48000 as the ultra rate, 256000 as 256kbps and audio track 2 as Stereo.
        assertEquals(
            listOf("Ultra", "MP3(.mp3)", app.getString(R.string.voice_recognition),
                app.getString(R.string.sampling_rate_48000_ultra), "256kbps", "Stereo"),
            (0..5).map { subtitle(it) }
        )
    }

    /** The same rates and bitrates are offered whatever the format; a quality brings its own rate and resets the bitrate. */
    @Test
    fun ratePickersOfferTheRatesAndBitratesAndAQualityBringsItsRate() {
        openPage(7)
        tapRow(3)
        // The rates are offered in this order, with 16 kHz before 12 kHz.
        assertEquals(
            listOf(R.string.rate_8khz, R.string.rate_16khz, R.string.rate_12khz, R.string.rate_24khz, R.string.rate_32khz,
                R.string.rate_44khz, R.string.rate_48khz).map { app.getString(it) },
            choices().map { it.text.toString() }
        )
        choose(app.getString(R.string.rate_48khz))
        tapRow(4)
        assertEquals(listOf("256kbps", "160kbps", "128kbps", "96kbps", "64kbps", "32kbps"), choices().map { it.text.toString() })
        choose("64kbps")
        // Both picks are stored as numbers: 48000 Hz and 64000 bps.
        assertEquals(48000 to 64000, AppPreferences(app).getSettings().let { it.samplingRate to it.encoderBitrate })
        tapRow(0)
        choose("High")
        val settings = AppPreferences(app).getSettings()
        // High stores quality 103 with 32000 Hz, and the bitrate goes from the 64000 just picked
        // to 128000.
        assertEquals(listOf(103, 32000, 128000), listOf(settings.recordingQuality, settings.samplingRate, settings.encoderBitrate))
        assertEquals(app.getString(R.string.sampling_rate_32000_high), subtitle(3))
    }

    @Test
    fun themeChoiceSetsTheNightModeAndHoldsAfterARestart() {
        // The app's click lock and AppCompat's list of live activities are static: earlier tests may have left the
        // lock set, and their activities (whose loopers are gone) would be recreated by a night mode change.
        ClickGuard.locked = false
        AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .let { (it.get(null) as MutableCollection<*>).clear() }
        (page() as settings_main).binding.themeButton.performClick()
        idle()
        choose("Dark")
        // Lets the theme icon's click lock (shared by the app's guarded listeners) reset as it does on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // Setting the mode back means the app's onCreate, run again as a restart, must restore the
        // stored Dark choice on its own.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (app as MyVoiceRecorder).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    /** The main list's rows open the Drive, premium, Trash, link, contact, deletion, rate and language screens they name; a saving toggle flips. */
    @Test
    fun mainRowsOpenTheirScreens() {
        // nextStartedActivity removes each started intent as it is read, so each check sees the
        // one its own tap started.
        val started = shadowOf(activity)
        val rows = (list().adapter as SettingsListAdapter).items
        assertEquals(
            listOf(R.string.audio_setup, R.string.advanced_preferences, R.string.recording_and_saving, R.string.rate_us,
                R.string.terms_of_service, R.string.privacy_policy, R.string.contactus).map { app.getString(it) },
            listOf(7, 9, 11, 15, 17, 19, 20).map { id -> rows.first { it.itemId == id }.text1 }
        )
        // The trash row is found by its heading instead of by a known id.
        tapRow(rows.single { it.text1 == app.getString(R.string.trash_heading) }.itemId)
        assertEquals(TrashActivity::class.java.name, started.nextStartedActivity.component!!.className)
        tapRow(0)
        assertEquals(GoogleDrive::class.java.name, started.nextStartedActivity.component!!.className)
        tapRow(1)
        assertEquals(StartLikeProActivity::class.java.name, started.nextStartedActivity.component!!.className)
        tapRow(17)
        assertEquals(app.getString(R.string.terms_of_use_url), started.nextStartedActivity.dataString)
        tapRow(19)
        assertEquals(app.getString(R.string.privacy_policy_url), started.nextStartedActivity.dataString)
        tapRow(20)
        assertEquals("mailto:" + app.getString(R.string.feedback_email_address), started.nextStartedActivity.dataString)
        tapRow(25)
        assertEquals(PhDeleteAccountActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // Row 15, rate us, shows a DialogFragment in the nav host instead of starting an activity.
        tapRow(15)
        assertTrue(navHost().childFragmentManager.fragments.any { it is DialogFragment })
        tapRow(5)
        assertTrue(page() is LanguageFragment)
        // openPage pops back from the language page to the main list first.
        openPage(11)
        assertTrue(page() is MoreSettingsFragment)
        tapRow(0)
        // Row 0 of that page flips ask_before_Saving from its default true to false.
        assertEquals(false, prefs.getBoolean("ask_before_Saving", true))
    }

    /** A cancelled Drive sign-in (no result in the answer) leaves the screen open; closing the screen signs the local account in. */
    @Test
    fun signInResultAndClosingTheScreen() {
        val request = Intent("sign-in")
        activity.startActivityForResult(request, 4373)
        // The canceled result carries an empty Intent, with no sign-in account in it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, Intent())
        assertFalse(activity.isFinishing)
        // A second screen, built and then destroyed, plays the part of closing the screen.
        Robolectric.buildActivity(SettingActivity::class.java).setup().destroy()
        val deadline = System.currentTimeMillis() + 5000
        // The token appears off the main thread, so the test polls for it for up to 5 s.
        while (SignInHelper(app).accessToken == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertNotNull(SignInHelper(app).accessToken)
    }
}
