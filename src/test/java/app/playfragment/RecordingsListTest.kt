/*
 * Robolectric tests that drive the main screen's recordings tab through its real views. Each test
 * seeds a fresh database with rows and small WAV files through save, builds MainActivity, opens
 * the tab, then clicks and types. It checks what the rows, dialogs, preferences and player show.
 * Room delivers on its own threads and clicks hold a 500 ms lock on the main looper, so every
 * action is followed by idle, which sleeps briefly and then runs the main looper forward. The
 * rules and setUp reset shared state before each test.
 */
package app.playfragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AppPaths
import app.util.AudioUtils
import app.utils.ClickGuard
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.main.MainActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testsupport.FreshDatabase
import testsupport.FreshPremiumHelper
import testsupport.recordingFile
import testsupport.waitFor

/** The recordings tab of the main screen: list, search, sort, selection and inline playback. */
@RunWith(RobolectricTestRunner::class)
// Tall enough for every row of the list to be laid out.
@Config(qualifiers = "h1200dp")
class RecordingsListTest {

    /**
     * A rule, so each test starts from what FreshPremiumHelper sets up.
     */
    @get:Rule
    val premiumHelper = FreshPremiumHelper()

    /**
     * A fresh database per test, so rows saved by one test never appear in another.
     */
    @get:Rule
    val database = FreshDatabase()

    /**
     * The test application, also the context for the database and the preferences.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The lock is static; a test that ends inside its 500 ms window would hold it for the next.
        ClickGuard.locked = false
        // On a device the shared Music folder lies inside external storage (the FileProvider's
        // external-path); Robolectric puts the two apart unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    /** Saves a recording as the recorder leaves it: a short WAV file in the app's folder and its row. */
    private fun save(name: String, tag: String, date: Long, duration: Long, size: Long) {
        // The first 44 bytes leave room for the WAV header, which the next line writes over the
        // zeros; the rest is 16000 bytes of silence.
        val file = recordingFile(name, ByteArray(44 + 16000))
        AudioUtils.writeWavHeader(file, 1, 8000)
        // runBlocking waits for the insert, so the row exists before the activity is built.
        runBlocking {
            // The expected sort orders follow the duration and size passed here; for example,
            // longest first is Meeting 3000, Lecture 2000, Birthday 1000.
            RecorderDatabase.getInstance(app).recordingDao().insertRecording(
                MyRecording(date.toString(), name, tag, file.path, "", duration, size, "audio/x-wav", date, 1, 128000, 8000)
            )
        }
    }

    private fun saveThree() {
        // Noon UTC on 13, 14 and 15 November 2023, so the shown dates hold in any time zone.
        save("Meeting", "Work", 1_699_876_800_000, 3000, 30)
        // Durations 3000, 1000, 2000 and sizes 30, 50, 20 differ from the date order, so each sort
        // key gives a different list.
        save("Birthday", "Family", 1_699_963_200_000, 1000, 50)
        // Tag "None" is the one the list hides; the first test checks that Lecture's row has no
        // subtitle.
        save("Lecture", "None", 1_700_049_600_000, 2000, 20)
    }

    /** Lets Room's threads deliver and the main looper (clicks' 500 ms locks included) catch up. */
    private fun idle(millis: Long = 600) {
        // The sleep gives Room's background threads time to post their results before the looper
        // runs.
        Thread.sleep(100)
        // idleFor also moves the fake clock forward, so the default 600 ms lets a click's 500 ms
        // lock expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun openRecordingsTab(): MainActivity {
        // setup runs the activity through create, start and resume, so it is visible before the
        // tab is clicked.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The tab is reached by a real click on the bottom tab, as a user would.
        main.binding.bottomTabs.recordingsTab.performClick()
        idle()
        return main
    }

    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recordingsRecyclerView)

    /**
     * getChildAt counts laid-out children, which match list positions here because the tall screen
     * qualifier fits every row and nothing scrolls.
     */
    private fun row(main: MainActivity, index: Int) = list(main).getChildAt(index)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The names the list shows, top to bottom. */
    private fun names(main: MainActivity) =
        (0 until list(main).childCount).map { text(row(main, it), R.id.titleText) }

    private fun search(main: MainActivity, query: String) {
        // setText fires the search field's watcher; idle lets the filtered list arrive.
        main.binding.searchEt.setText(query)
        idle()
    }

    /** Picks a sort key and an order in the sort sheet, as the user does, and closes it. */
    private fun sort(main: MainActivity, key: Int, order: Int) {
        main.binding.filterButton.performClick()
        idle()
        // The !! fails the test if the button did not create the sheet.
        val dialog = main.playFragment.sortDialog!!
        assertTrue(dialog.dialog.isShowing)
        // The adapters' selection is set directly instead of by clicking rows; closing the sheet
        // is then expected to apply the key and order to the list.
        dialog.sortAdapter.selectedId = key
        dialog.orientationAdapter.selectedId = order
        dialog.dialog.dismiss()
        idle()
    }

    /**
     * The drawable shadow gives the resource id the drawable was loaded from, so icons compare as
     * R.drawable ids.
     */
    private fun imageOf(view: View, id: Int) =
        shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Covers the default order, the row fields, a search, a sort chosen in the sheet that keeps
     * the search, and inline play, pause, seek and resume, all on one activity.
     */
    @Test
    fun searchesSortsAndPlaysOneInline() {
        saveThree()
        val main = openRecordingsTab()

        // Newest first by default; each row shows its name, tag, duration and date.
        assertEquals(listOf("Lecture", "Birthday", "Meeting"), names(main))
        // Index 1 is Birthday, the middle date.
        val birthday = row(main, 1)
        assertEquals("Family", text(birthday, R.id.subtitleText))
        // Lecture's tag is "None", and its row hides the subtitle instead of showing that word.
        assertEquals(View.GONE, row(main, 0).findViewById<View>(R.id.subtitleText).visibility)
        assertTrue(text(birthday, R.id.durationText).isNotEmpty())
        // The date is shown as day/month/year.
        assertEquals("14/11/2023", text(birthday, R.id.dateText))

        // Lecture and Meeting contain an e; Birthday has none.
        search(main, "e")
        assertEquals(listOf("Lecture", "Meeting"), names(main))

        // The sheet's choice re-sorts the list and the search still holds.
        main.findViewById<View>(R.id.filterButton).performClick()
        idle()
        // This time the sheet is found through ShadowDialog and worked by a real row click, unlike
        // the sort helper.
        val sheet = ShadowDialog.getLatestDialog()
        val keys = sheet.findViewById<RecyclerView>(R.id.filter_recycler)
        // Row 1 of the keys is Z to A (key 1); with the default order, Meeting comes before
        // Lecture.
        keys.getChildAt(1).findViewById<View>(R.id.language_container).performClick()
        sheet.dismiss()
        idle()
        assertEquals(listOf("Meeting", "Lecture"), names(main))
        // The choice is stored under SORT in FILTER_SP, which is how the next test's restart finds
        // it.
        assertEquals(1, app.getSharedPreferences("FILTER_SP", Context.MODE_PRIVATE).getInt("SORT", -1))

        // Play the first row inline: it shows its playing controls and the player holds its file.
        val meeting = row(main, 0)
        meeting.findViewById<View>(R.id.playButton).performClick()
        idle()
        // The !! fails the test if the tap did not create a player.
        val player = main.viewModel.player!!
        assertTrue(main.viewModel.isPlaying)
        assertTrue(player.playWhenReady)
        // The expected path assumes save's file lies in AppPaths.appDir as Meeting.wav, and the
        // media item uses that plain path as its URI.
        assertEquals(File(AppPaths.appDir, "Meeting.wav").path, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(View.VISIBLE, meeting.findViewById<View>(R.id.playingGroup).visibility)
        assertEquals(R.drawable.baseline_pause_24, imageOf(meeting, R.id.playButton))

        // Pause, seek while paused, then resume.
        meeting.findViewById<View>(R.id.playButton).performClick()
        idle()
        assertFalse(player.playWhenReady)
        assertEquals(R.drawable.baseline_play_arrow_24, imageOf(meeting, R.id.playButton))
        val seekBar = meeting.findViewById<SeekBar>(R.id.seekBar)
        // Setting progress alone does not seek; the drag's release is called by hand next.
        seekBar.progress = 600
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        // The position is checked without idling, so the seek must happen inside
        // onStopTrackingTouch; progress 600 gives 600 ms.
        assertEquals(600L, player.currentPosition)
        meeting.findViewById<View>(R.id.playButton).performClick()
        idle()
        assertTrue(player.playWhenReady)
        assertEquals(R.drawable.baseline_pause_24, imageOf(meeting, R.id.playButton))
    }

    /**
     * Runs every key and order pair in turn on one activity, then restarts it to check that the
     * last choice is kept.
     */
    @Test
    fun eachSortKeyAndOrderSortsTheListAndTheChoiceIsKept() {
        saveThree()
        val main = openRecordingsTab()
        // Keys: 0 recent, 1 Z to A, 3 longest, 4 largest; order 5 as labelled, 6 the reverse.
        val expected = mapOf(
            (0 to 5) to listOf("Lecture", "Birthday", "Meeting"),
            (0 to 6) to listOf("Meeting", "Birthday", "Lecture"),
            (1 to 5) to listOf("Meeting", "Lecture", "Birthday"),
            (1 to 6) to listOf("Birthday", "Lecture", "Meeting"),
            (3 to 5) to listOf("Meeting", "Lecture", "Birthday"),
            (3 to 6) to listOf("Birthday", "Lecture", "Meeting"),
            (4 to 5) to listOf("Birthday", "Meeting", "Lecture"),
            (4 to 6) to listOf("Lecture", "Meeting", "Birthday")
        )
        // mapOf keeps insertion order, so the pairs run as listed and (4, 6), smallest first, is
        // the one left saved for the restart: Lecture 20, Meeting 30, Birthday 50.
        for ((choice, names) in expected) {
            sort(main, choice.first, choice.second)
            // The message names the pair, so a failure shows which key and order broke.
            assertEquals("sort ${choice.first}, order ${choice.second}", names, names(main))
        }

        // The next start of the main screen lists in the last chosen order.
        assertEquals(listOf("Lecture", "Meeting", "Birthday"), names(openRecordingsTab()))
    }

    @Test
    fun emptyStatesAndAnEmptySearchShowsAll() {
        // No rows are saved yet, so the tab opens on the empty state with its start-recording
        // hint.
        val main = openRecordingsTab()
        val empty = main.findViewById<View>(R.id.emptyStateLayout)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.startRecordingText).visibility)

        // Recordings saved while the tab is open show up at once.
        saveThree()
        // Room tells the LiveData on its own thread, the main thread asks again, then gets the rows.
        repeat(3) { idle() }
        // names counts the rows laid out, so this shows that all three arrived.
        assertEquals(3, names(main).size)
        assertEquals(View.GONE, empty.visibility)

        // With recordings stored but none matching, the empty layout shows again while the
        // start-recording hint stays hidden, which tells a failed search apart from having no
        // recordings.
        search(main, "zzz")
        assertEquals(emptyList<String>(), names(main))
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.startRecordingText).visibility)

        // An empty query brings back the full list in the default newest-first order.
        search(main, "")
        assertEquals(listOf("Lecture", "Birthday", "Meeting"), names(main))
        assertEquals(View.GONE, empty.visibility)
    }

    /**
     * Covers entering selection mode, adding a row, select all, sharing and leaving selection
     * mode.
     */
    @Test
    fun selectionCountsSelectsAllAndShares() {
        saveThree()
        val main = openRecordingsTab()
        val count = main.binding.selectionCountText

        // A long click on a row's content starts selection mode with that row selected; play
        // buttons hide while selecting.
        row(main, 0).findViewById<View>(R.id.content).performLongClick()
        idle()
        assertEquals(View.VISIBLE, main.binding.selectionLayout.visibility)
        assertEquals(View.GONE, row(main, 0).findViewById<View>(R.id.playButton).visibility)
        // The count text is compared exactly, leading space included.
        assertEquals(" 1 recordings selected", count.text.toString())
        // In selection mode, a plain click on another row adds it.
        row(main, 2).findViewById<View>(R.id.content).performClick()
        idle()
        assertEquals(" 2 recordings selected", count.text.toString())

        // Select all marks every row; sharing then sends all three files.
        main.binding.playPauseButton.performClick()
        idle()
        // Select all writes the count in a shorter form than single selections do.
        assertEquals("3 selected", count.text.toString())
        for (index in 0..2) {
            assertEquals(R.drawable.baseline_check_circle_outline_24, imageOf(row(main, index), R.id.selectCheck))
        }
        main.binding.shareButton.performClick()
        idle()
        // Sharing starts a chooser, and the ACTION_SEND_MULTIPLE intent travels inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(main).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // One stream per selected file, three in all.
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.size)

        // Pressed again, select all clears the selection and leaves selection mode.
        main.binding.playPauseButton.performClick()
        idle()
        assertEquals(View.GONE, main.binding.selectionLayout.visibility)
        // The unselected check icon comes back once selection mode ends.
        assertEquals(R.drawable.baseline_add_circle_outline_24, imageOf(row(main, 0), R.id.selectCheck))
        assertEquals(View.VISIBLE, row(main, 0).findViewById<View>(R.id.playButton).visibility)
    }

    @Test
    fun aListedRecordingWhoseFileIsGoneLeavesTheDatabaseWhenTheScreenCloses() {
        saveThree()
        val main = openRecordingsTab()
        // Only the file is removed; its row is still in the database.
        File(AppPaths.appDir, "Birthday.wav").delete()
        // Clearing the store calls onCleared on its view models, as when the screen finishes; the
        // row whose file is gone is expected to be deleted after that.
        main.viewModelStore.clear()

        val dao = RecorderDatabase.getInstance(app).recordingDao()
        // The deletion happens off the main thread, so the test polls until fewer than three rows
        // remain.
        waitFor { runBlocking { dao.getAllRecordings() }.size < 3 }
        // The names are sorted because the DAO's order is not what is being checked.
        assertEquals(listOf("Lecture", "Meeting"), runBlocking { dao.getAllRecordings() }.map { it.name }.sorted())
    }

    @Test
    fun deletingOneOfThreeKeepsTheListShownAndTapsOnTheLeavingRowDoNothing() {
        saveThree()
        val main = openRecordingsTab()
        val leaving = row(main, 0)
        // Selects the first row, Lecture, before opening the options.
        leaving.findViewById<View>(R.id.content).performLongClick()
        idle()
        // The options dialog's neutral button is the one this test presses to delete the selected
        // row.
        main.binding.optionsButton.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Only the answer runs, before Room reports the deletion: two recordings remain listed.
        shadowOf(Looper.getMainLooper()).runOneTask()
        // The list must not look empty at that moment: the empty state stays hidden and the header
        // stays visible.
        assertEquals(View.GONE, main.findViewById<View>(R.id.emptyStateLayout).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.listHeaderText).visibility)

        // Taps on the row on its way out (it has no adapter position) do nothing.
        for (id in listOf(R.id.content, R.id.selectCheck, R.id.playButton)) leaving.findViewById<View>(id).performClick()
        // Three idles let Room report the deletion and the list rebind.
        repeat(3) { idle() }
        // Lecture is gone, and the rest keep the newest-first order.
        assertEquals(listOf("Birthday", "Meeting"), names(main))
        // The play tap on the leaving row started nothing.
        assertFalse(main.viewModel.isPlaying)
    }

    /** Clicks the view of the latest dialog that shows [label]. */
    private fun clickText(label: String) {
        val views = ArrayList<View>()
        // findViewsWithText matches case-insensitive substrings of the views' text.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT)
        // first() throws when nothing matched, which fails the test.
        views.first().performClick()
        idle()
    }

    /**
     * Walks the rename sheet to the tag popup, creates a tag, saves it, and checks both the row
     * and the view model's tags.
     */
    @Test
    fun createsATagAndGivesItToARecording() {
        saveThree()
        val main = openRecordingsTab()

        // The row's options sheet, its rename sheet, the tag list, then a new tag.
        row(main, 0).findViewById<View>(R.id.selectCheck).performClick()
        idle()
        // Outside selection mode, the row's check button opens its options sheet; the rename entry
        // is picked by its label.
        clickText(main.getString(R.string.rename))
        val nameSheet = ShadowDialog.getLatestDialog()
        nameSheet.findViewById<View>(R.id.tagSelector).performClick()
        repeat(2) { idle() }
        // The tag list opens as a popup window, not a dialog, so it is found through the
        // application's shadow.
        val popup = shadowOf(app).latestPopupWindow
        popup!!.contentView.findViewById<View>(R.id.createTag).performClick()
        idle()
        val prompt = ShadowDialog.getLatestDialog()
        // Types the new tag's name into the prompt.
        prompt.findViewById<TextView>(R.id.input).setText("Lessons")
        prompt.findViewById<View>(R.id.confirm_button).performClick()
        idle()
        // Confirming puts the new tag straight into the rename sheet's selector, before anything
        // is saved.
        assertEquals("Lessons", nameSheet.findViewById<TextView>(R.id.tagSelector).text.toString())
        nameSheet.findViewById<View>(R.id.saveButton).performClick()
        // Saving writes the tag; three idles let Room deliver the updated row.
        repeat(3) { idle() }

        // Lecture is still row 0 and now shows Lessons.
        assertEquals("Lessons", text(row(main, 0), R.id.subtitleText))
        // The new tag also reaches the view model's tag list.
        assertTrue(main.viewModel.tags.any { it.name == "Lessons" })
    }
}
