/*
 * Drives the list and player screens under Robolectric through a recording's options sheet.
 * Afterwards it checks the files, the database rows, the started intents and the default ringtone.
 * saved writes a 4096-byte file and its row; listSheet or player opens the sheet; choose taps a
 * row by its text; enterName fills the name sheet. waitFor polls for results that arrive off the
 * main thread. For the ringtone tests, MediaStoreStandIn is registered under the media store
 * authority and records every insert, and assertRingtoneIs reads those records back. The @Before
 * step clears static state left by earlier tests.
 */
package app.ui.dialogs

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import app.analytics.AppPaths
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.player.PlayerActivity
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import testsupport.FreshDatabase
import testsupport.FreshPremiumHelper
import testsupport.recordingFile

/**
 * Rename, share and set as ringtone, from a recording's options sheet in the list and
 * in the player.
 */
@RunWith(RobolectricTestRunner::class)
class RenameShareRingtoneTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read goes back through RecorderDatabase.getInstance(app) instead of
     * holding one dao for the life of the test object.
     */
    private val dao get() = RecorderDatabase.getInstance(app).recordingDao()

    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    @get:Rule
    val database = FreshDatabase()

    @Before
    fun storage() {
        // On a device the shared Music folder lies inside external storage (the FileProvider's
        // external-path); Robolectric puts the two apart unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        // FileProvider caches each authority's folders statically, so it would still hold an
        // earlier test's temporary folders.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        // StatFs for external storage reports 100 000 blocks, with 50 000 free and 50 000
        // available, so free-space queries there return non-zero values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000)
        // With READ_MEDIA_AUDIO already granted, permission checks for it pass without a prompt.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO")
        // The click lock is static; a reset posted in an earlier test never ran.
        ClickGuard.locked = false
    }

    /**
     * Stands in for the device's media store, which Robolectric lacks: an inserted row gets the
     * next id, answers its mime type, and keeps the bytes written to it in [written].
     */
    class MediaStoreStandIn : ContentProvider() {
        /**
         * Keyed by the row URI that insert returns; its size also picks the next row id.
         */
        val types = HashMap<Uri, String?>()
        val written = HashMap<Uri, ByteArrayOutputStream>()

        override fun onCreate() = true

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Ids count up from the number of rows so far: the first insert gets id 1 and the
            // second gets id 2.
            val row = ContentUris.withAppendedId(uri, types.size + 1L)
            types[row] = values?.getAsString(MediaStore.MediaColumns.MIME_TYPE)
            // registerOutputStream makes a resolver's openOutputStream on this row write into the
            // buffer, so written keeps the row's bytes.
            written[row] = ByteArrayOutputStream().also { shadowOf(context!!.contentResolver).registerOutputStream(row, it) }
            return row
        }

        override fun getType(uri: Uri) = types[uri]
        /**
         * There are no rows to query, update or delete: query returns null and the others report 0
         * rows changed.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    /** The default ringtone, what the media store holds under it, and the screen saying so. */
    private fun assertRingtoneIs(recording: MyRecording, mediaStore: MediaStoreStandIn, screen: Activity) {
        // The whole view tree of the screen is searched for the ringtone_set text, and that view
        // must be shown.
        assertTrue(find(screen.window.decorView, app.getString(R.string.ringtone_set))!!.isShown)
        val ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)!!
        assertEquals("audio/x-wav", mediaStore.types[ringtone])
        // The row must hold exactly the bytes of the recording's file.
        assertArrayEquals(File(recording.filePath).readBytes(), mediaStore.written[ringtone]!!.toByteArray())
    }

    /** A saved recording: a small wav file in the recordings folder and its row. */
    private fun saved(name: String, id: String = "1700000000000"): MyRecording {
        // The bytes run 0 to 255 and repeat, because toByte wraps 256 back to 0.
        val file = recordingFile(name, ByteArray(4096) { it.toByte() })
        // MediaInfo(2000, 0) gives the file a 2000 ms duration and no preparation delay, so
        // players opened on this path can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(2000, 0))
        val recording = MyRecording(
            id, name, "None", file.path, "", 2000, 4096, "audio/x-wav", file.lastModified(), 1, 128000, 44100
        )
        // The row must exist before any screen loads its list; runBlocking waits for the suspend
        // call.
        runBlocking { dao.insertRecording(recording) }
        return recording
    }

    /** Whether the user let the app modify system settings (what Settings.System.canWrite reads). */
    private fun allowWriteSettings(allowed: Boolean) =
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
            if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )

    /**
     * Runs every task already due on the main looper, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through create, start and resume; idle then runs the work those
     * steps posted.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** The list screen with the options sheet of [recording] open, as a tap on its row opens it. */
    private fun listSheet(recording: MyRecording): MainActivity {
        val main = mainScreen()
        val adapter = main.playerFragment.recordingAdapter!!
        // This calls the adapter's listener as a row tap would. single fails unless exactly one
        // listed recording has this id.
        adapter.listener.onRecordingSelected(adapter.recordings.single { it.id == recording.id })
        idle()
        return main
    }

    private fun player(recording: MyRecording): PlayerActivity {
        val intent = Intent(app, PlayerActivity::class.java).putExtra("DATA", recording)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        idle()
        // Opens the player's options sheet, which choose then searches.
        player.binding.moreButton.performClick()
        idle()
        return player
    }

    /** The view under [root] that reads [label], if any. */
    private fun find(root: View, label: String): View? = when {
        root is TextView && root.text.toString() == label -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), label) }
        else -> null
    }

    /** Taps the row of the open options sheet that reads [label]. */
    private fun choose(label: String) {
        // The most recent dialog is taken to be the open sheet.
        find(ShadowDialog.getLatestDialog().window!!.decorView, label)!!.performClick()
        idle()
    }

    /** Types [name] into the open name sheet and taps save; returns the sheet. */
    private fun enterName(name: String): Dialog {
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.nameBox).setText(name)
        sheet.findViewById<View>(R.id.saveButton).performClick()
        idle()
        return sheet
    }

    /**
     * Reads up to 100 times, 20 ms apart, which is about 2 s. Between reads it idles the main
     * looper so that results posted back to it land. If done never holds, the last read is
     * returned anyway, so the caller's assert shows the real value.
     */
    private fun <T> waitFor(read: () -> T, done: (T) -> Boolean): T {
        repeat(100) {
            val value = read()
            if (done(value)) return value
            Thread.sleep(20)
            idle()
        }
        return read()
    }

    @Test
    fun renameFromTheListRenamesFileAndRow() {
        val recording = saved("Meeting")
        val main = listSheet(recording)

        choose(app.getString(R.string.rename))
        enterName("Interview")

        val row = waitFor({ runBlocking { dao.getRecordingById(recording.id)!! } }) { it.name == "Interview" }
        assertEquals("Interview", row.name)
        // Both sides go through File, so the two path strings are compared in the same form.
        assertEquals(File(AppPaths.appDir, "Interview.wav").path, File(row.path).path)
        assertTrue(File(row.path).exists())
        assertFalse(File(recording.filePath).exists())
        // The list refreshes after the rename, so the adapter is polled until it shows only the
        // new name.
        val list = waitFor({ main.playerFragment.recordingAdapter!!.recordings.map { it.name } }) { it == listOf("Interview") }
        assertEquals(listOf("Interview"), list)
    }

    @Test
    fun refusedNamesKeepTheRecordingAsItWas() {
        val recording = saved("Meeting")
        saved("Lecture", "1700000000001")
        // This file has no database row, and its extension differs from the recording's. The test
        // still expects "Draft" to count as taken.
        File(AppPaths.appDir, "Draft.mp3").writeBytes(ByteArray(16))
        listSheet(recording)
        choose(app.getString(R.string.rename))
        val sheet = ShadowDialog.getLatestDialog()
        val message = sheet.findViewById<TextView>(R.id.messageText)

        // Empty, or with a character a file name may not hold: save cannot be tapped.
        for (name in listOf("", "   ", "Notes/Draft", "Notes.old", "Notes?")) {
            sheet.findViewById<EditText>(R.id.nameBox).setText(name)
            assertFalse(name, sheet.findViewById<View>(R.id.saveButton).isEnabled)
        }
        // The message checked here is the one left after the last invalid name, "Notes?".
        assertEquals(app.getString(R.string.invalid_title), message.text.toString())
        // The name of another recording, or of a file in the recordings folder, is taken.
        for (name in listOf("Lecture", "Draft")) {
            enterName(name)
            // After save is tapped with a taken name, the sheet stays open and shows name_taken.
            assertTrue(name, sheet.isShowing)
            assertEquals(name, app.getString(R.string.name_taken), message.text.toString())
        }
        idle()
        // The row keeps its name and the original file is still in place.
        assertEquals("Meeting", runBlocking { dao.getRecordingById(recording.id)!!.name })
        assertTrue(File(recording.filePath).exists())
    }

    @Test
    fun shareFromThePlayerSendsTheFileThroughTheChooser() {
        val recording = saved("Meeting")
        val player = player(recording)

        choose(app.getString(R.string.share))

        // nextStartedActivity returns the next intent the player started and removes it from the
        // queue.
        val chooser = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("audio/*", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // A FileProvider URI: the app's authority, the "external" path entry, then the path below
        // external storage. This only matches because @Before places the Music folder inside
        // external storage.
        assertEquals("content://com.example.voicerecorder/external/Music/VoiceRecorder/Meeting.wav", uri.toString())
    }

    @Test
    fun shareOfSeveralSelectedRecordingsSendsThemAll() {
        saved("Meeting")
        saved("Lecture", "1700000000001")
        val main = mainScreen()
        // Selection mode with both rows picked, as long-pressing and tapping them leaves it.
        main.playerFragment.recordingAdapter!!.apply {
            isSelectionMode = true
            // selectedPositions maps each position to its recording, as selection mode leaves it.
            recordings.forEachIndexed { position, recording -> selectedPositions[position] = recording }
        }

        main.binding.shareButton.performClick()

        val send = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("audio/*", send.type)
        // Compared as a set, so the order of the streams does not matter.
        val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.lastPathSegment }
        assertEquals(setOf("Meeting.wav", "Lecture.wav"), uris.toSet())
    }

    @Test
    fun ringtoneFromTheListSetsTheDefaultRingtoneWhenAllowed() {
        allowWriteSettings(true)
        // Registered before any screen runs, so every media store call the app makes reaches this
        // provider.
        val mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val recording = saved("Meeting")
        val main = listSheet(recording)

        choose(app.getString(R.string.set_as_ringtone))
        // The positive button of the confirmation alert that appears after the sheet row is
        // tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertRingtoneIs(recording, mediaStore, main)
    }

    @Test
    fun ringtoneWithoutPermissionAsksForItFirst() {
        allowWriteSettings(false)
        val mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        val recording = saved("Meeting")
        val player = player(recording)

        choose(app.getString(R.string.set_as_ringtone))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // The settings request is started for a result, which receiveResult answers below.
        val asked = shadowOf(player).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.action)
        assertEquals("package:${app.packageName}", asked.intent.dataString)
        // Nothing may be set while write access is still refused.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))

        // Back from the settings page with access granted, the ringtone is set as asked.
        allowWriteSettings(true)
        // This delivers RESULT_OK for the same intent, as coming back from the settings page does.
        shadowOf(player).receiveResult(asked.intent, Activity.RESULT_OK, null)
        idle()
        assertRingtoneIs(recording, mediaStore, player)
    }
}
