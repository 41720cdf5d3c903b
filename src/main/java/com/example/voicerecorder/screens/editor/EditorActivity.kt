/*
 * Lets the user edit one recording: it shows the recording as a waveform with a start and an end
 * handle, offers trim and cut modes, and provides playback, speed, zoom, undo and redo controls.
 * onCreate builds the view binding by hand, reads the recording from the launching intent and
 * stops early if its file is gone. It then loads the recording through the view model on an IO
 * coroutine, observes the view model's LiveData and attaches a listener object to each control,
 * passing this activity to each one. The waveform reports handle moves through playbackListener,
 * which keeps startPosition, endPosition and cutDuration current. Leaving the editor goes through
 * a confirm dialog, and every path back to the main screen first clears the task.
 */
package com.example.voicerecorder.screens.editor

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.utils.ClickGuard
import app.recording.ClickGateResetTask
import com.example.voicerecorder.R
import com.example.voicerecorder.customviews.trimmer.CustomScrollView
import com.example.voicerecorder.customviews.trimmer.WaveFormView
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.BackPressClickListener
import com.example.voicerecorder.screens.DriveEditorClickListener
import com.zipoapps.ads.PhShimmerBannerAdView
import app.recordings.DebouncedClickListener
import app.recordings.GenericItem
import app.recordings.postDelayedClick
import compat.IntentExtras
import databinding.EditorBinding
import databinding.EditorTabsBinding
import dialogs.InfoDialog
import app.dialogs.LoadingSheet
import app.dialogs.RingtoneCallback
import app.ui.drive.ActionClickListener
import app.ui.drive.BackupToggleListener
import app.ui.drive.CallbackAdapter
import app.ui.listeners.EditorTutorialDismissCallback
import app.ui.listeners.EditorSegmentsListener
import editing.EditorCutTabClickListener
import app.ui.listeners.MultiClickListener
import app.ui.listeners.EditorUndoClickListener
import app.ui.listeners.EditorZoomOutClickListener
import editing.CloseEditorListener
import app.ui.listeners.SaveResultHandler
import app.ui.listeners.SpeedListAdapter
import app.ui.listeners.SwitchClickListener
import app.ui.listeners.WaveformResetHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.EditorPlayClickListener
import handlers.ClickListenerHolder
import app.dialogs.ConfirmDialog
import app.dialogs2.EditorShareClickListener
import app.dialogs2.IntroClickListener
import app.dialogs2.SelectionClickListener
import app.mitenia.MiteNiaViewModel
import mitenia.MiteNiaViewModelFactory
import app.analytics.formatTimeWithTenths
import utils.setupWindow
import utils.showMessageDialog
import app.analytics.showLottieSnackbar
import views.ViewLookup
import waveform.WaveFormListener
import java.io.File

class EditorActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate. Every listener and waveform callback reads views through it, so
     * none of them may run before onCreate has set it.
     */
    lateinit var binding: EditorBinding
    lateinit var args: MyRecording
    /**
     * onPlaybackStopped resets this to 0. Other values come only from code outside this class.
     */
    var selectedMode = 0
    lateinit var viewModel: MiteNiaViewModel
    lateinit var loadingSheet: LoadingSheet

    /**
     * The handle positions last reported by the waveform, in the same units that
     * formatTimeWithTenths and the waveform use. updateCutDuration reads both of them.
     */
    var startPosition: Long = 0
    var endPosition: Long = 0
    /**
     * Derived from startPosition, endPosition and the waveform mode by updateCutDuration. Any
     * other update leaves it stale.
     */
    var cutDuration: Long = 0
    /**
     * Kept in a field so that onDestroy can dismiss the dialog if it is still open.
     */
    var tutorialDialog: InfoDialog? = null

    companion object {
        /**
         * Mode 0 selects the first (trim) tab and waveform mode 0 at startup.
         */
        const val DEFAULT_MODE = 0
    }

    /**
     * Created enabled, so the system back gesture never closes the editor directly and always goes
     * through the discard dialog.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Ignore repeated presses until the click guard is reset
            if (!ClickGuard.locked) {
                // The lock is set before the dialog is shown, so a second back press inside the
                // 500 ms window opens no second dialog.
                ClickGuard.locked = true
                val handler = Handler(Looper.getMainLooper())
                postDelayedClick(handler, 500L)

                showDialog()
            }
        }
    }

@SuppressLint("ClickableViewAccessibility")
override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Bind the layout's views, remembering the id of the first one that is missing
    val root = layoutInflater.inflate(R.layout.activity_editor, null, false)
    // Holds the id currently being looked up. If a lookup returns null, the block exits with this
    // id still set, and the exception below can name the view that was missing.
    var missingId = R.id.adLabel
    var inflated: EditorBinding? = null
    // Each `return@run` leaves the block early and keeps inflated null. Some views are only
    // checked for presence and are not passed to the binding.
    run {
        if (ViewLookup.findChildViewById(R.id.adLabel, root) as TextView? == null) return@run
        missingId = R.id.bannerAdView
        if (ViewLookup.findChildViewById(R.id.bannerAdView, root) as PhShimmerBannerAdView? == null) return@run
        missingId = R.id.backButton
        val backButton = ViewLookup.findChildViewById(R.id.backButton, root) as ImageView? ?: return@run
        missingId = R.id.editorShareButton
        val shareButton = ViewLookup.findChildViewById(R.id.editorShareButton, root) as AppCompatImageView? ?: return@run
        missingId = R.id.helpButton
        val helpButton = ViewLookup.findChildViewById(R.id.helpButton, root) as AppCompatImageView? ?: return@run
        missingId = R.id.toolButton
        val toolButton = ViewLookup.findChildViewById(R.id.toolButton, root) as AppCompatImageView? ?: return@run
        missingId = R.id.selectButton
        val selectButton = ViewLookup.findChildViewById(R.id.selectButton, root) as AppCompatImageView? ?: return@run
        missingId = R.id.layoutAd
        if (ViewLookup.findChildViewById(R.id.layoutAd, root) as RelativeLayout? == null) return@run
        missingId = R.id.layoutControls
        if (ViewLookup.findChildViewById(R.id.layoutControls, root) as LinearLayout? == null) return@run
        missingId = R.id.layoutEditTools
        if (ViewLookup.findChildViewById(R.id.layoutEditTools, root) as LinearLayout? == null) return@run
        missingId = R.id.layoutTabs
        val tabsView = ViewLookup.findChildViewById(R.id.layoutTabs, root) ?: return@run
        // The tabs layout gets its own nested binding, which supplies the icons, texts and
        // indicators used by updateTabColors.
        val tabs = EditorTabsBinding.bind(tabsView)
        missingId = R.id.layoutTimes
        if (ViewLookup.findChildViewById(R.id.layoutTimes, root) as LinearLayout? == null) return@run
        missingId = R.id.scrollView
        if (ViewLookup.findChildViewById(R.id.scrollView, root) as CustomScrollView? == null) return@run
        missingId = R.id.toggleButton
        val toggleButton = ViewLookup.findChildViewById(R.id.toggleButton, root) as ImageView? ?: return@run
        missingId = R.id.playButton
        val playButton = ViewLookup.findChildViewById(R.id.playButton, root) as ImageView? ?: return@run
        missingId = R.id.moreButton
        val moreButton = ViewLookup.findChildViewById(R.id.moreButton, root) as ImageView? ?: return@run
        missingId = R.id.redoButton
        val redoButton = ViewLookup.findChildViewById(R.id.redoButton, root) as AppCompatImageView? ?: return@run
        missingId = R.id.speedList
        val speedList = ViewLookup.findChildViewById(R.id.speedList, root) as RecyclerView? ?: return@run
        missingId = R.id.actionButton
        val actionButton = ViewLookup.findChildViewById(R.id.actionButton, root) as ImageView? ?: return@run
        missingId = R.id.titleText
        val titleText = ViewLookup.findChildViewById(R.id.titleText, root) as TextView? ?: return@run
        missingId = R.id.startTimeText
        val startTimeText = ViewLookup.findChildViewById(R.id.startTimeText, root) as TextView? ?: return@run
        missingId = R.id.endTimeText
        val endTimeText = ViewLookup.findChildViewById(R.id.endTimeText, root) as TextView? ?: return@run
        missingId = R.id.undoButton
        val undoButton = ViewLookup.findChildViewById(R.id.undoButton, root) as AppCompatImageView? ?: return@run
        missingId = R.id.waveForm
        val waveForm = ViewLookup.findChildViewById(R.id.waveForm, root) as WaveFormView? ?: return@run
        missingId = R.id.zoomInButton
        val zoomInButton = ViewLookup.findChildViewById(R.id.zoomInButton, root) as AppCompatImageView? ?: return@run
        missingId = R.id.zoomOutButton
        val zoomOutButton = ViewLookup.findChildViewById(R.id.zoomOutButton, root) as AppCompatImageView? ?: return@run
        // The arguments must be in the order of the EditorBinding constructor parameters.
        inflated = EditorBinding(
            root as ConstraintLayout, backButton, shareButton, helpButton,
            toolButton, selectButton, tabs, toggleButton, playButton, moreButton,
            redoButton, speedList, actionButton, titleText, startTimeText,
            endTimeText, undoButton, waveForm, zoomInButton, zoomOutButton
        )
    }
    // Fails fast with the resource name. For example, if waveForm were absent, the message would
    // name the waveForm id and not a later one.
    binding = inflated
        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
    setContentView(binding.root)

    setupWindow(this)
    val myVoiceRecorder = application as MyVoiceRecorder
    // The factory receives this activity, and the provider keeps the same view model instance
    // across configuration changes.
    viewModel = ViewModelProvider(this, MiteNiaViewModelFactory(this)).get(MiteNiaViewModel::class.java)

    loadingSheet = LoadingSheet(this, layoutInflater)
    // The "DATA" extra is required. The `!!` throws if the extra is absent, and the cast throws if
    // it holds anything other than a MyRecording.
    args = IntentExtras.readParcelable(intent, "DATA")!! as MyRecording
    binding.titleText.text = args.name

    // The listener is attached before loading starts, so waveform callbacks raised while the
    // recording loads already update the time texts.
    binding.waveForm.listener = playbackListener
    loadingSheet.show()


    val filePath = args.filePath
    // Checked before any loading. On a missing file, the early return means no observers, click
    // listeners or back callback are registered before finish.
    if (!File(filePath).exists()) {

        Toast.makeText(
            applicationContext,
            getString(R.string.recording_file_missing),
            Toast.LENGTH_SHORT
        ).show()
        finish()
        return
    }

    // Loading runs off the main thread. A non-null result is shown on the main thread in a message
    // dialog whose listener closes the editor. A null result shows nothing.
    lifecycleScope.launch(Dispatchers.IO) {
        val markers = viewModel.loadRecording(args)
        if (markers != null) {

        withContext(Dispatchers.Main) {
            showMessageDialog(this@EditorActivity, markers, CloseEditorListener(this@EditorActivity))
        }

        }
    }
    // Registered after the load is launched. LiveData still delivers its latest value once this
    // observer is active, so a value posted earlier is not lost.
    viewModel.markers.observe(this, Observer(EditorSegmentsListener(this)))

    // Initial UI setup
    binding.tabs.firstTabIcon.setImageResource(R.drawable.trim_tab_icon)
    binding.tabs.secondTabIcon.setImageResource(R.drawable.cut_tab_icon)
    binding.tabs.firstTabText.text = getString(R.string.trim)
    binding.tabs.secondTabText.text = getString(R.string.cut)

    // Set initial tab state
    updateTabColors(DEFAULT_MODE)
    // Tab colors and waveform mode are both set from the same constant, which keeps the
    // highlighted tab and the waveform behaviour in step.
    setWaveformMode(DEFAULT_MODE)

    // Tab click listeners
    binding.tabs.firstTab.setOnClickListener(DebouncedClickListener(this, 2))
    binding.tabs.secondTab.setOnClickListener(EditorCutTabClickListener(this))

    // Setup speed adapter
    val speedItems = listOf(
        GenericItem(0.5f, 0, "0.5X"),
        GenericItem(0.75f, 0, "0.75X"),
        GenericItem(1.0f, 0, "1.0X"),
        GenericItem(1.5f, 0, "1.5X"),
        GenericItem(2.0f, 0, "2.0X")
    )
    // Five playback rates, from 0.5 to 2.0, each paired with the label shown in the list.
    val speedAdapter = SpeedListAdapter(this, speedItems)
    binding.speedList.adapter = speedAdapter

    // Setup progress observer
    viewModel.progress.observe(this, Observer(WaveformResetHandler(this)))

    // Setup messages observer
    viewModel.messages.observe(this, Observer(SaveResultHandler(this)))

    // Setup playback position observer
    viewModel.position.observe(this, Observer(CallbackAdapter(this, 1)))

    // Setup click listeners
    binding.backButton.setOnClickListener(BackPressClickListener(this, 2))
    // Each listener receives the activity, so it can reach binding, viewModel and the position
    // fields. The number passed with some of them is interpreted inside that listener class.
    binding.actionButton.setOnClickListener(ActionClickListener(this, 1))
    binding.moreButton.setOnClickListener(ClickListenerHolder(this, 3))
    binding.toggleButton.setOnClickListener(BackupToggleListener(this, 1))
    binding.playButton.setOnClickListener(EditorPlayClickListener(this, 2))
    binding.zoomInButton.setOnClickListener(DriveEditorClickListener(this, 3))
    binding.zoomOutButton.setOnClickListener(EditorZoomOutClickListener(this))
    binding.undoButton.setOnClickListener(EditorUndoClickListener(this))
    binding.redoButton.setOnClickListener(SwitchClickListener(this, 0))
    binding.toolButton.setOnClickListener(MultiClickListener(this, 0))
    binding.shareButton.setOnClickListener(EditorShareClickListener(this, 1))
    binding.selectButton.setOnClickListener(SelectionClickListener(this, 2))
    binding.helpButton.setOnClickListener(IntroClickListener(this, 2))

    // Setup back pressed callback
    onBackPressedDispatcher.addCallback(backPressedCallback)
}

/**
 * Receives the waveform's callbacks. Each handle callback stores the new value before calling
 * updateCutDuration, because that method reads the fields and not the arguments.
 */
val playbackListener = object : WaveFormListener {
    override fun onStartChanged(startTime: Long) {
        binding.startTimeText.text = formatTimeWithTenths(startTime)
        startPosition = startTime
        updateCutDuration()
    }

    override fun onEndChanged(endTime: Long) {
        binding.endTimeText.text = formatTimeWithTenths(endTime)
        endPosition = endTime
        updateCutDuration()
    }

    // Used when both handles change together. Both fields are stored before the single
    // recalculation, so cutDuration never mixes an old end with a new start.
    override fun onRangeChanged(startTime: Long, endTime: Long) {
        val startTimeText = formatTimeWithTenths(startTime)
        val endTimeText = formatTimeWithTenths(endTime)

        startPosition = startTime
        endPosition = endTime

        binding.startTimeText.text = startTimeText
        binding.endTimeText.text = endTimeText
        updateCutDuration()

    }

    override fun onSeek(position: Long) {
        // MediaPlayer.seekTo takes an Int, so the Long is narrowed. If there is no player yet, the
        // safe call makes the seek do nothing.
        viewModel.mediaPlayer?.seekTo(position.toInt())
    }

    // These callbacks only disable a zoom button. Re-enabling it happens in updateControls or
    // updateMode.
    override fun onZoomOutDisabled() {
        binding.zoomOutButton.isEnabled = false
        binding.zoomOutButton.isClickable = false
        binding.zoomOutButton.setImageResource(R.drawable.zoom_out_disabled)
    }

    override fun onZoomInDisabled() {
        binding.zoomInButton.isEnabled =  false
        binding.zoomInButton.isClickable =  false
        binding.zoomInButton.setImageResource(R.drawable.zoom_in_disabled)
    }

    // The undo and redo callbacks keep the enabled flag, the clickable flag and the icon of each
    // button changed together, so the look of each button matches whether it responds.
    override fun onRedoEnabled() {
        binding.redoButton.isEnabled = true
        binding.redoButton.isClickable = true
        binding.redoButton.setImageResource(R.drawable.redo_enabled)


    }

    override fun onRedoDisabled() {
        binding.redoButton.isEnabled = false
        binding.redoButton.isClickable = false
        binding.redoButton.setImageResource(R.drawable.redo_disabled)

    }

    override fun onUndoEnabled() {
        binding.undoButton.isEnabled = true
        binding.undoButton.isClickable = true
        binding.undoButton.setImageResource(R.drawable.undo_enabled)

    }

    override fun onUndoDisabled() {
        binding.undoButton.isEnabled = false
        binding.undoButton.isClickable = false
        binding.undoButton.setImageResource(R.drawable.undo_disabled)

    }

    // Pauses playback in the view model and moves the waveform pointer back to -1, the same value
    // setWaveformMode uses. It then forces a redraw, resets selectedMode to 0 and restores the
    // play icon.
    override fun onPlaybackStopped() {
        viewModel.pausePlayback()

        Log.d("MediaPlayerStopped", "MediaPlayerStopped")

        binding.waveForm.pointerIndex = -1
        Log.d("POPINTER_UPDATE111", "${binding.waveForm.pointerIndex}")
        binding.waveForm.invalidate()
        selectedMode = 0
        binding.playButton.setImageResource(R.drawable.round_play_button)

    }
}

    /** [delayedControls] under the name the zoom-out button uses. */
    suspend fun applyZoom(state: Int) = delayedControls(state)

    /** The recording being edited, under the name the save listeners use. */
    val recording: MyRecording get() = args

    /** Closes the editor when the error dialog (nothing to edit) is dismissed. */
    class ErrorDialogCallback(private val activity: EditorActivity) : () -> Unit {
        /**
         * Finishing closes the editor when the error dialog ends.
         */
        override fun invoke() = activity.finish()
    }

    /**
     * Waits 100 ms in whatever dispatcher the caller uses, then switches to the main thread,
     * because updateControls touches views.
     */
    suspend fun delayedControls(code: Int) {
        delay(100)
        withContext(Dispatchers.Main) {
            updateControls(code)
        }
    }

    /**
     * Code -1 disables both zoom buttons, and 0 disables zoom in while enabling zoom out. Code 1
     * only swaps both icons to enabled and leaves the enabled and clickable flags as they were.
     * Any other code changes nothing.
     */
    private fun updateControls(code: Int) {
        when (code) {
            -1 -> {
                // Disable both buttons when mode == -1
                binding.zoomInButton.isClickable = false
                binding.zoomInButton.isEnabled = false
                binding.zoomInButton.isFocusable = false

                binding.zoomOutButton.isClickable = false
                binding.zoomOutButton.isEnabled = false
                binding.zoomOutButton.isFocusable = false
                binding.zoomInButton.setImageResource(R.drawable.zoom_in_disabled)
            }
            0 -> {
                binding.zoomInButton.isClickable = false
                binding.zoomInButton.isEnabled = false
                binding.zoomInButton.isFocusable = false

                binding.zoomOutButton.isClickable = true
                binding.zoomOutButton.isEnabled = true
                binding.zoomOutButton.isFocusable = true

                binding.zoomOutButton.setImageResource(R.drawable.zoom_out_enabled)
                binding.zoomInButton.setImageResource(R.drawable.zoom_in_disabled)
            }
            1 -> {
                binding.zoomInButton.setImageResource(R.drawable.zoom_in_enabled)
                binding.zoomOutButton.setImageResource(R.drawable.zoom_out_enabled)

            }
        }
    }

    /**
     * Same 100 ms delay and main-thread switch as delayedControls, but it routes to updateMode.
     */
    suspend fun delayedMode(code: Int) {
        delay(100)
        withContext(Dispatchers.Main) {
            updateMode(code)
        }
    }

    /**
     * Code -1 disables both buttons, and 0 enables both with enabled icons. Code 1 enables both as
     * well but shows the zoom-out icon as disabled. Any other code changes nothing.
     */
    private fun updateMode(code: Int) {
        when (code) {
            -1 -> {
                // Disable both buttons when mode == -1
                binding.zoomOutButton.isClickable = false
                binding.zoomOutButton.isEnabled = false
                binding.zoomOutButton.isFocusable = false

                binding.zoomInButton.isClickable = false
                binding.zoomInButton.isEnabled = false
                binding.zoomInButton.isFocusable = false

                binding.zoomOutButton.setImageResource(R.drawable.zoom_out_disabled)
            }
            0 -> {
                // Enable both buttons when mode == 0
                binding.zoomOutButton.isClickable = true
                binding.zoomOutButton.isEnabled = true
                binding.zoomOutButton.isFocusable = true

                binding.zoomInButton.isClickable = true
                binding.zoomInButton.isEnabled = true
                binding.zoomInButton.isFocusable = true

                binding.zoomInButton.setImageResource(R.drawable.zoom_in_enabled)
                binding.zoomOutButton.setImageResource(R.drawable.zoom_out_enabled)

            }
            1 -> {
                // Enable both buttons when mode == 1
                binding.zoomOutButton.isClickable = true
                binding.zoomOutButton.isEnabled = true
                binding.zoomOutButton.isFocusable = true

                binding.zoomInButton.isClickable = true
                binding.zoomInButton.isEnabled = true
                binding.zoomInButton.isFocusable = true


                binding.zoomInButton.setImageResource(R.drawable.zoom_in_enabled)
                binding.zoomOutButton.setImageResource(R.drawable.zoom_out_disabled)

            }
        }
    }

    /**
     * The intent is built first. finishAffinity then closes this activity and those below it in
     * the task, so the main screen starts without the editor behind it.
     */
    private fun navigateHome() {
        val intent = Intent(this, MainActivity::class.java)
        finishAffinity()
        startActivity(intent)
    }

    /** Leaves the editor for the main screen, after the same wait as [delayedHome]. */
    suspend fun handleBackPress() = delayedHome()

    /** Holds the editor for a sheet whose button finishes it. */
    class ActivityHolder(@JvmField val activity: EditorActivity)

    /**
     * Waits 3 s before leaving. When launched from lifecycleScope, the wait is cancelled if the
     * activity is destroyed first, and the navigation then never happens.
     */
    suspend fun delayedHome() {
        delay(3000)
        withContext(Dispatchers.Main) {
            navigateHome()
        }
    }


    /**
     * Asks the user to confirm discarding changes. Cancel does nothing here. Confirm leaves the
     * editor after a short delay.
     */
    fun showDialog() {

        val title = getString(R.string.discard)
        val message = getString(R.string.caption_discard_changes)
        val positive = getString(R.string.discard)
        val negative = getString(R.string.cancel)
        val listener  = object : RingtoneCallback {
            override fun onNegativeClick() {
            }

            override fun onPositiveClick() {
                // Ignore repeated clicks until the click guard is reset
                if (!ClickGuard.locked) {
                    // The lock blocks repeated confirm taps. ClickGateResetTask is posted to run
                    // after 500 ms, and DelayedHomeRunnable is posted after the same 500 ms.
                    ClickGuard.locked = true

                    val clickGateResetTask = ClickGateResetTask()
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed(clickGateResetTask, 500)

                    val delayedHome = DelayedHomeRunnable(this@EditorActivity,2)
                    val delayedHomeTask = Handler(Looper.getMainLooper())
                    delayedHomeTask.postDelayed(delayedHome, 500)
                }

            }
        }
        val dialog = ConfirmDialog(
            this,
            layoutInflater,
            title,
            message,
            positive,
            negative,
            listener

        )

        dialog.show()
    }

    /**
     * Mode 0 sets the waveform's mode to 0, and any other value sets it to 1. In both cases the
     * pointer goes back to -1 and the view is redrawn, so no stale pointer is drawn after a
     * switch.
     */
    fun setWaveformMode(mode: Int) {
        when (mode) {
            0  -> {
                binding.waveForm.miteNiaMode = 0

                binding.waveForm.pointerIndex = -1
                binding.waveForm.invalidate()
            }
            else -> {
                binding.waveForm.miteNiaMode = 1

                binding.waveForm.pointerIndex = -1
                binding.waveForm.invalidate()
            }
        }
    }

    /**
     * Index 0 highlights the first tab, and any other value highlights the second. Each branch
     * also resets the other tab, so exactly one indicator is visible.
     */
    fun updateTabColors(selectedIndex: Int) {
        binding.tabs.apply {
            when (selectedIndex) {
                0 -> { // First tab selected
                    // Highlight first tab
                    firstTabText.setTextColor(getColor(R.color.editor_tab_selected))
                    firstTabIcon.imageTintList = ColorStateList.valueOf(getColor(R.color.editor_tab_selected))
                    firstTabIndicator.visibility = View.VISIBLE

                    // Reset second tab
                    secondTabText.setTextColor(getColor(R.color.editor_tab_unselected))
                    secondTabIcon.imageTintList = ColorStateList.valueOf(getColor(R.color.editor_tab_unselected))
                    secondTabIndicator.visibility = View.GONE
                }
                else -> { // Second tab selected
                    // Highlight second tab
                    secondTabText.setTextColor(getColor(R.color.editor_tab_selected))
                    secondTabIcon.imageTintList = ColorStateList.valueOf(getColor(R.color.editor_tab_selected))
                    secondTabIndicator.visibility = View.VISIBLE

                    // Reset first tab
                    firstTabText.setTextColor(getColor(R.color.editor_tab_unselected))
                    firstTabIcon.imageTintList = ColorStateList.valueOf(getColor(R.color.editor_tab_unselected))
                    firstTabIndicator.visibility = View.GONE
                }
            }
        }
    }


    /**
     * In mode 1 the result is the length outside the selected range: with maxDuration 10000, start
     * 2000 and end 5000, cutDuration = 10000 - 5000 + 2000 = 7000. In mode 0 it is the selected
     * range: 5000 - 2000 = 3000. Any other mode leaves the old value.
     */
    private fun updateCutDuration() {
        when  (binding.waveForm.miteNiaMode){
            1 -> {
                cutDuration = binding.waveForm.maxDuration - endPosition + startPosition

                formatTimeWithTenths(cutDuration)

            }

            0 -> {
                cutDuration = endPosition - startPosition

            }
            else -> {}
        }
    }



    /**
     * The isInitialized check avoids an UninitializedPropertyAccessException when onCreate ended
     * before loadingSheet was assigned.
     */
    override fun onDestroy() {
        // Close the loading sheet if it is open
        if (::loadingSheet.isInitialized && loadingSheet.isShowing) {
            loadingSheet.dismiss()
        }

        // Release tutorial dialog
        tutorialDialog?.dialog?.dismiss()
        // Cleared so the activity no longer refers to the dialog after destruction.
        tutorialDialog = null
        super.onDestroy()
    }


    override fun onRestart() {
        super.onRestart()
        Log.d("EDITOR_ACTIVITY", "RESTART")
    }

    /**
     * The file is checked again on every resume, since it can be deleted while the editor is in
     * the background. There is no return after the check, so the tutorial timer below still
     * starts.
     */
    override fun onResume() {
        super.onResume()
        val filePath = args.filePath
        if (!File(filePath).exists()) {
            // The snackbar is shown for 3000 ms, which matches the 3000 ms wait in delayedHome, so
            // the message stays up until navigation.
            showLottieSnackbar(
                this,
                binding.root,
                getString(R.string.recording_file_missing),
                0,
                3000
            )
            lifecycleScope.launch(Dispatchers.IO) {
                delayedHome()
            }
        }

        // Delay tutorial dialog
        lifecycleScope.launch(Dispatchers.IO) {
            // A 500 ms pause lets the screen settle, and the switch to the main thread is needed
            // before creating and showing the dialog.
            delay(500)
            withContext(Dispatchers.Main) {
                showTutorialIfNeeded()
            }
        }
        Log.d("EDITOR_ACTIVITY", "RESUME")
    }

    /**
     * The preference defaults to true and is written false before the dialog is shown. The
     * tutorial therefore appears only once, even if the app is closed while it is open.
     */
    private fun showTutorialIfNeeded() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (prefs.getBoolean("SHOULD_SHOW_TUTORIAL_EDITOR", true)) {
            prefs.edit().putBoolean("SHOULD_SHOW_TUTORIAL_EDITOR", false).apply()
            tutorialDialog = InfoDialog(
                this,
                layoutInflater,
                getString(R.string.how_to_edit),
                getString(R.string.adjust_handles_message),
                R.raw.editor_tut,
                EditorTutorialDismissCallback(this)
            )
            tutorialDialog?.dialog?.show()
        }
    }

}
