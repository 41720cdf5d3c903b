/*
 * Runs the Drive backup flow against LocalDriveServer, whose root URL reaches the app through the
 * drive.rootUrl system property. Each test first sets up the device: the network transport,
 * signed-in account preferences, and saved recordings with an upload state. It then opens the
 * GoogleDrive screen and taps its backup button. When the screen asks for DriveService,
 * runStartedService starts it as the system would and waits until it stops itself. The server's
 * file list and each row's upload state then show what was sent.
 */
package com.example.voicerecorder.screens.drive

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.recording.DrivePreferences
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.utils.ClickGuard
import auth.SignInHelper
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.services.drive_service.DriveService
import drive.LocalDriveServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import testsupport.FreshDatabase
import testsupport.FreshPremiumHelper
import testsupport.recordingFile

/** Recordings are backed up to Drive (the local Drive server) from the backup screen. */
@RunWith(RobolectricTestRunner::class)
class DriveBackupTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = RecorderDatabase.getInstance(app).recordingDao()
    /**
     * The backup preferences shared by the app and the tests, read again at each use.
     */
    private val drivePrefs get() = app.getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)
    private lateinit var server: LocalDriveServer

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        server = LocalDriveServer()
        // Set before any screen or service starts, so they all talk to this test's server.
        System.setProperty("drive.rootUrl", server.rootUrl)
        // Both are static and may hold another test's application or click.
        DrivePreferences.instance = null
        ClickGuard.locked = false
        network(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @After
    fun tearDown() {
        // Cleared and closed after each test, so the next test starts its own server.
        System.clearProperty("drive.rootUrl")
        server.close()
    }

    /** The device's network: Wi-Fi or another [transport], or none when null. */
    private fun network(transport: Int?) {
        val manager = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no transport, the default network is marked inactive and nothing else is set.
        manager.setDefaultNetworkActive(transport != null)
        if (transport == null) return
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        // The network is given the internet capability along with its transport.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are bound to whatever network is currently active.
        manager.setNetworkCapabilities(app.getSystemService(ConnectivityManager::class.java).activeNetwork, capabilities)
    }

    /** A saved recording: a small file of [size] bytes in the app's folder and its row. */
    private fun saved(id: String, size: Int, uploadState: Int = 2312): MyRecording {
        // The file's bytes count up 0, 1, 2 and so on, so its size on the server can be compared
        // with size.
        val file = recordingFile(id, ByteArray(size) { it.toByte() })
        val recording = MyRecording(id, id, "None", file.path, "", 2000, size.toLong(), "audio/x-wav",
            System.currentTimeMillis(), 1, 128000, 44100, false, uploadState)
        runBlocking { dao.insertRecording(recording) }
        return recording
    }

    /** The account signed in before, with its Drive access granted, as the backup screen leaves it. */
    private fun signedIn() {
        // The local account's credential supplies the id, name and token that the preferences
        // keep.
        val credential = SignInHelper(app).signInLocalAccount()
        // Uses the same keys the backup screen writes after a sign-in, so the screens and the
        // service start out signed in.
        drivePrefs.edit()
            .putString("userEmail", credential.id)
            .putString("USER_NAME", credential.displayName)
            .putString("user_id_token", credential.idToken)
            .putBoolean("is_user_authorized", true)
            .apply()
    }

    private fun uploadState(id: String) = runBlocking { dao.getRecordingById(id) }!!.uploadState

    /**
     * Drive folders are files of this MIME type, so dropping them leaves only the uploads.
     */
    private fun uploaded() = server.files().filter { it.mimeType != "application/vnd.google-apps.folder" }

    /** The main looper runs, while the screens' and the service's background work goes on, until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // Makes 500 rounds of 20 ms looper time plus a 10 ms sleep, and returns quietly on
        // timeout.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /** Runs the DriveService the screen asked for, as the system would, until it stops itself. */
    private fun runStartedService(): DriveService {
        // Robolectric hands back the oldest intent passed to startService and removes it, or null
        // when none is queued.
        val intent = shadowOf(app).nextStartedService
        assertEquals(DriveService::class.java.name, intent.component!!.className)
        // create() then startCommand with flags 0 and start id 1, as the system starts a service.
        val controller = Robolectric.buildService(DriveService::class.java, intent).create().startCommand(0, 1)
        // isStoppedBySelf turns true once the service calls stopSelf.
        waitFor { shadowOf(controller.get()).isStoppedBySelf }
        return controller.get()
    }

    private fun tap(view: View) {
        view.performClick()
        // Past the shared click lock's release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    @Test
    fun signInBackUpTwoRecordingsAndSignOut() {
        val first = saved("first", 3000)
        val second = saved("second", 5000)
        val screen = Robolectric.buildActivity(GoogleDrive::class.java).setup().get()
        // Sign-in, the Drive access grant and the storage quota from the server.
        waitFor { screen.binding.storageText.text.isNotEmpty() }
        assertEquals(SignInHelper.EMAIL, screen.binding.emailText.text.toString())
        assertEquals(SignInHelper.DISPLAY_NAME, screen.binding.userNameText.text.toString())
        // The quota line shows the usage and limit the server reports.
        assertEquals("0MB / 15GB", screen.binding.storageText.text.toString())

        tap(screen.binding.backupNowButton)
        // Backup now also turns the backup switch on.
        assertTrue(screen.binding.backupSwitch.isChecked)
        val service = runStartedService()
        // The service runs in the foreground with the Drive icon.
        assertEquals(R.drawable.drive_service_icon, shadowOf(service).lastForegroundNotification.smallIcon.resId)

        val folder = server.files().single { it.mimeType == "application/vnd.google-apps.folder" }
        // All uploads go into one folder named MyRecorder.
        assertEquals("MyRecorder", folder.name)
        // Each file gets its name plus .wav, its exact byte size, and the folder as its only
        // parent.
        assertEquals(
            setOf(Triple("first.wav", 3000L, listOf(folder.id)), Triple("second.wav", 5000L, listOf(folder.id))),
            uploaded().map { Triple(it.name, it.size, it.parents) }.toSet()
        )
        // Uploaded rows move from the 2312 they were saved with to 2310.
        assertEquals(2310, uploadState(first.id))
        assertEquals(2310, uploadState(second.id))
        waitFor { screen.binding.backupStatusText.text.startsWith("Backup finished at") }
        assertTrue(screen.binding.backupStatusText.text.startsWith("Backup finished at"))
        // The recordings list marks both as backed up.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A plain click with no tap helper; the wait below covers the list load.
        main.binding.bottomTabs.recordingsTab.performClick()
        waitFor { main.findViewById<RecyclerView>(R.id.recordingsRecyclerView).childCount == 2 }
        val rows = main.findViewById<RecyclerView>(R.id.recordingsRecyclerView).children.toList()
        // waveIcon is shown on each backed-up row.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.waveIcon).visibility })

        tap(screen.binding.signOutButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { screen.isFinishing }
        assertTrue(screen.isFinishing)
        // Signing out clears both the saved account and the access token.
        assertNull(DrivePreferences(app).getUserAccount())
        assertNull(SignInHelper(app).accessToken)
    }

    @Test
    fun aRecordingAlreadyBackedUpIsNotUploadedAgain() {
        signedIn()
        // Already at 2310, so the service must skip it.
        saved("kept", 3000, uploadState = 2310)
        val fresh = saved("fresh", 4000)
        // Started directly with the refresh command, without the screen.
        app.startService(Intent(app, DriveService::class.java).putExtra("drive_service_command", "refresh_backup_process"))
        runStartedService()

        assertEquals(listOf("fresh.wav"), uploaded().map { it.name })
        assertEquals(2310, uploadState(fresh.id))
    }

    @Test
    fun turningBackupOffUploadsNothing() {
        signedIn()
        // Backup is already on before the screen opens.
        drivePrefs.edit().putBoolean("should_backup", true).apply()
        saved("first", 3000)
        val screen = Robolectric.buildActivity(GoogleDrive::class.java).setup().get()
        assertTrue(screen.binding.backupSwitch.isChecked)

        // With backup on, the same button turns it off instead of starting it.
        tap(screen.binding.backupNowButton)

        assertFalse(screen.binding.backupSwitch.isChecked)
        // The default of true proves that false was actually written.
        assertFalse(drivePrefs.getBoolean("should_backup", true))
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(uploaded().isEmpty())
    }

    @Test
    fun wifiOnlyBackupDoesNotStartOnAMobileNetwork() {
        signedIn()
        network(NetworkCapabilities.TRANSPORT_CELLULAR)
        val screen = Robolectric.buildActivity(GoogleDrive::class.java).setup().get()
        // Opening the screen stores 238 under backup_over, the setting under which this test
        // expects a cellular network to be refused.
        assertEquals(238, drivePrefs.getInt("backup_over", -1))

        tap(screen.binding.backupNowButton)

        assertFalse(screen.binding.backupSwitch.isChecked)
        // No service intent was queued.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun withoutANetworkTheScreenSaysSo() {
        signedIn()
        network(null)
        val screen = Robolectric.buildActivity(GoogleDrive::class.java).setup().get()

        tap(screen.binding.backupNowButton)

        // The toast text comes from the connect_internet string.
        assertEquals(app.getString(R.string.connect_internet), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.binding.backupSwitch.isChecked)
        assertNull(shadowOf(app).nextStartedService)
    }
}
