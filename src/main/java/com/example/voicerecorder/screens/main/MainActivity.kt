/*
 * Runs the app's two-page main screen: a ViewPager2 with the record page at index 0 and the
 * recordings page at index 1, a top bar with search, filter, editor and selection controls, and
 * two bottom tabs. onCreate looks up and checks every required view, builds MainBinding, and wires
 * listener objects that each receive the activity itself. It also restores the sort settings and
 * may show a continue-recording sheet or run a recordings check behind a loading sheet. Page
 * changes, back presses and the companion flag shouldOpenPlayer all lead into selectTab,
 * updateTabColors and the show/hide helpers, which toggle the same shared views. Network
 * availability goes from NetworkReceiver into NetworkListener, which starts DriveService at once
 * while isResumed is true, or sets pendingDriveRefresh for onResume to act on.
 */
package com.example.voicerecorder.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.zipoapps.ads.PhShimmerBannerAdView
import com.example.voicerecorder.R
import com.example.voicerecorder.databases.RecorderDatabase
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.services.AudioRecorderService
import com.example.voicerecorder.services.drive_service.DriveService
import app.ui.dialogs.ActionClickListener
import app.recordings.FragmentListAdapter
import app.recordings.SwitchClickListener
import app.recordings.postDelayedClick
import data.RecordingRepository
import databinding.BottomTabsBinding
import databinding.MainBinding
import dialogs.ContinueRecordingSheet
import app.dialogs.LoadingSheet
import app.ui.actions.ActionClickListener as EditorClickListener
import filter.ControlClickListener
import app.dialogs2.EditorShareClickListener
import app.dialogs2.IntroClickListener
import app.dialogs2.SelectionClickListener
import app.dialogs2.SortFilterDialog
import app.playfragment.callbacks.PlayFragment
import app.playfragment.callbacks.RecordFragment
import app.utils.ClickGuard
import app.ui.listeners.SwitchClickListener as FilterClickListener
import app.ui.listeners.MultiClickListener
import permissions.ChangesDialog
import prefs.RecordingPrefs
import results.SetRingtoneResultCallback
import listeners.CheckRecordingsTask
import listeners.ClickListener
import listeners.EnterKeyListener
import search.SearchClickListener
import listeners.SearchTextWatcher
import app.recording.AudioFileManager
import app.recording.DrivePreferences
import app.analytics.getMissingPermissions
import app.analytics.hideKeyboard
import app.analytics.isNetworkConnected
import app.analytics.isServiceRunning
import app.analytics.readUiMode
import app.analytics.showInfoDialog
import app.analytics.showLottieSnackbar
import app.recording.viewmodel.PlayViewModelFactory
import app.recording.viewmodel.RecordingViewModel
import views.ViewLookup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The listener objects wired in onCreate are given this activity, so the public members below,
 * including the alias functions near the end, are what they can reach.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Assigned once in onCreate from views looked up by ID; every helper below reads it, so none
     * of them may run before onCreate has built it.
     */
    lateinit var binding: MainBinding
    var hasPendingAction = false
    /**
     * Declared lateinit; onDestroy checks isInitialized before it touches the sheet.
     */
    lateinit var loadingSheet: LoadingSheet
    lateinit var analytics:FirebaseAnalytics
    /**
     * Set only when onCreate shows the continue-recording sheet; onDestroy dismisses its dialog if
     * it is still showing.
     */
    var continueRecordingSheet: ContinueRecordingSheet? = null
    var currentRecording: MyRecording? = null

    /**
     * Registered in a property initializer because activity result launchers must be registered
     * before the activity reaches STARTED.
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        SetRingtoneResultCallback(this)
    )
    /**
     * One shared instance, handed to each ChangesDialog that requestPermissions builds.
     */
    val settingsCallback = SettingsCallback()
    /**
     * Both fragments are created with the activity and passed to FragmentListAdapter in onCreate;
     * recordFragment is page 0 and playerFragment is page 1, matching the indices that selectTab
     * and updateTabColors use.
     */
    var recordFragment = RecordFragment()
    var playerFragment = PlayFragment()
    /**
     * onCreate creates and registers the receiver only when this lateinit is not yet initialized.
     */
    lateinit var networkReceiver: NetworkReceiver
    /**
     * Set after registration; onDestroy unregisters the receiver only when this is true.
     */
    var receiverRegistered = false
    @JvmField
    var isResumed = false  // true between onResume and onPause
    /**
     * Set by NetworkListener when a backup should start while the activity is not resumed;
     * onResume consumes it once.
     */
    var pendingDriveRefresh = false
    /**
     * Built on first use, either when onCreate wires the receiver or when onNewIntent reports an
     * available network.
     */
    val networkChangeListener: NetworkListener by lazy { NetworkListener(this) }
    /**
     * Added to onBackPressedDispatcher at the end of onCreate and enabled from construction.
     */
    val backPressCallback = BackPressCallback()

    /**
     * Launched by requestPermissions with only the permissions that are still missing.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
        PermissionResultCallback(this)
    )

    /**
     * Obtained in onCreate through PlayViewModelFactory with a RecordingRepository, so the same
     * instance is kept across configuration changes.
     */
    lateinit var viewModel: RecordingViewModel

    /**
     * Acts only on the two error values of the "update_ui" extra; the listed progress values fall
     * into an empty branch, and any other value matches nothing. Both error branches set the
     * record page's recorderState back to "IDLE" after showing their message. Any exception is
     * caught and printed instead of being thrown out of onReceive.
     */
    val updateUiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Returns early when the intent, its extras or the "update_ui" string is missing.
            val update = intent?.extras?.getString("update_ui") ?: return
            try {
                when (update) {
                    "recorder_error" -> {
                        // Defaults to -1 when the extra is absent, and -1 falls through to the
                        // generic snackbar.
                        val errorCode = intent?.extras?.getInt("recorder_error", -1)
                        // Two specific codes each get an info dialog with their own message; every
                        // other code, including the -1 default, shows a 3000 ms snackbar.
                        if (errorCode == 47563) {
                            showInfoDialog(
                                this@MainActivity,
                                getString(R.string.attention),
                                getString(R.string.enough_storage_not_available)
                            )
                        } else if (errorCode == 47565) {
                            showInfoDialog(
                                this@MainActivity,
                                getString(R.string.attention),
                                getString(R.string.enough_recording_reached)
                            )
                        } else {
                            showLottieSnackbar(
                                this@MainActivity,
                                binding.root,
                                "UPDATE_ERROR_RECORDER: Failed to pause/Resume!",
                                0,
                                3000
                            )
                        }
                        recordFragment.recorderState.value = "IDLE"
                    }

                    "when_error" -> {
                        // When the extra is missing, the message is null and a fixed snackbar text
                        // is shown instead.
                        val errorMessage = intent?.extras?.getString("when_error")
                        if (errorMessage != null) {
                            showLottieSnackbar(this@MainActivity, binding.root, errorMessage, 0, 3000)
                        } else {
                            showLottieSnackbar(
                                this@MainActivity,
                                binding.root,
                                "UPDATE_ON_ERROR: Failed to pause/Resume!",
                                0,
                                3000
                            )
                        }
                        recordFragment.recorderState.value = "IDLE"
                    }

                    "when_discarded", "show_amps", "when_started_cr", "when_resumed",
                    "when_marked", "when_paused", "when_saved", "when_started" -> {}
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Order matters here: binding must exist before any listener, tab colour or pager work;
     * viewModel is created before the page callback, which reads viewModel.playbackPosition; and
     * the back callback, which reads both, is added last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MAIN_ACTIVITY", "ON_CREATE")
        val application = application as MyVoiceRecorder

        // Inflate the layout and bind every required view
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Builds the exception without throwing it, so each lookup below can throw it with the
        // resource name of the ID that was not found.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        val topBar = ViewLookup.findChildViewById(R.id.topBar, rootView) as RelativeLayout?
            ?: throw missingView(R.id.topBar)
        // adLabel, bannerAdView, layoutAd, selectionActions and titleText are only checked for
        // presence; none of them is passed to MainBinding.
        ViewLookup.findChildViewById(R.id.adLabel, rootView) as TextView?
            ?: throw missingView(R.id.adLabel)
        ViewLookup.findChildViewById(R.id.bannerAdView, rootView) as PhShimmerBannerAdView?
            ?: throw missingView(R.id.bannerAdView)
        val optionsButton = ViewLookup.findChildViewById(R.id.optionsButton, rootView) as ImageView?
            ?: throw missingView(R.id.optionsButton)
        val filterButton = ViewLookup.findChildViewById(R.id.filterButton, rootView) as ImageView?
            ?: throw missingView(R.id.filterButton)
        ViewLookup.findChildViewById(R.id.layoutAd, rootView) as LinearLayout?
            ?: throw missingView(R.id.layoutAd)
        val bottomTabsView = ViewLookup.findChildViewById(R.id.layoutTabs, rootView)
            ?: throw missingView(R.id.layoutTabs)
        // layoutTabs is bound as an included layout, which gives the tab icons, texts and
        // indicators that updateTabColors changes.
        val bottomTabs = BottomTabsBinding.bind(bottomTabsView)
        // The inflated root itself is cast rather than looked up; a root of another type would
        // throw ClassCastException here.
        val rootLayout = rootView as ConstraintLayout
        val titleLayout = ViewLookup.findChildViewById(R.id.layoutTitle, rootView) as LinearLayout?
            ?: throw missingView(R.id.layoutTitle)
        val viewPager = ViewLookup.findChildViewById(R.id.viewPager, rootView) as ViewPager2?
            ?: throw missingView(R.id.viewPager)
        val settingsButton = ViewLookup.findChildViewById(R.id.settingsButton, rootView) as ImageView?
            ?: throw missingView(R.id.settingsButton)
        val premiumButton = ViewLookup.findChildViewById(R.id.premiumButton, rootView) as LottieAnimationView?
            ?: throw missingView(R.id.premiumButton)
        val selectionLayout = ViewLookup.findChildViewById(R.id.selectionLayout, rootView) as RelativeLayout?
            ?: throw missingView(R.id.selectionLayout)
        val closeSelectionButton = ViewLookup.findChildViewById(R.id.closeSelectionButton, rootView) as ImageView?
            ?: throw missingView(R.id.closeSelectionButton)
        ViewLookup.findChildViewById(R.id.selectionActions, rootView) as LinearLayout?
            ?: throw missingView(R.id.selectionActions)
        val selectionCountText = ViewLookup.findChildViewById(R.id.selectionCountText, rootView) as TextView?
            ?: throw missingView(R.id.selectionCountText)
        val searchEt = ViewLookup.findChildViewById(R.id.searchEt, rootView) as EditText?
            ?: throw missingView(R.id.searchEt)
        val searchActionButton = ViewLookup.findChildViewById(R.id.searchActionButton, rootView) as ImageView?
            ?: throw missingView(R.id.searchActionButton)
        val editorButton = ViewLookup.findChildViewById(R.id.editorButton, rootView) as ImageView?
            ?: throw missingView(R.id.editorButton)
        val searchLayout = ViewLookup.findChildViewById(R.id.searchLayout, rootView) as RelativeLayout?
            ?: throw missingView(R.id.searchLayout)
        val playPauseButton = ViewLookup.findChildViewById(R.id.playPauseButton, rootView) as ImageView?
            ?: throw missingView(R.id.playPauseButton)
        val shareButton = ViewLookup.findChildViewById(R.id.shareButton, rootView) as ImageView?
            ?: throw missingView(R.id.shareButton)
        ViewLookup.findChildViewById(R.id.titleText, rootView) as TextView?
            ?: throw missingView(R.id.titleText)
        // The argument order must match MainBinding's constructor.
        binding = MainBinding(
            rootLayout, topBar, optionsButton, filterButton,
            bottomTabs, titleLayout, viewPager, settingsButton, premiumButton,
            selectionLayout, closeSelectionButton, selectionCountText, searchEt, searchActionButton,
            editorButton, searchLayout, playPauseButton, shareButton
        )
        // The view is set before readUiMode and the view model are set up.
        setContentView(rootLayout)
        readUiMode(this@MainActivity)
        val repository = RecordingRepository(this)
        val playViewModelFactory = PlayViewModelFactory(this, repository)
        viewModel = ViewModelProvider(this, playViewModelFactory)[RecordingViewModel::class.java]

        loadingSheet =LoadingSheet(this, layoutInflater)
        analytics = FirebaseAnalytics.getInstance(this)


        // The premium button's listener takes the activity and the value 1, as the other listeners
        // below take their own ints.
        binding.premiumButton.setOnClickListener(
            ControlClickListener(this, 1)
        )
        // Tab icons and labels are set in code, then page 0 colours are applied before the pager
        // exists.
        binding.bottomTabs.recordTabIcon.setImageResource(R.drawable.ic_recording)
        binding.bottomTabs.recordingsTabIcon.setImageResource(R.drawable.ic_mic)
        binding.bottomTabs.recordTabText.text = getString(R.string.my_rec)
        binding.bottomTabs.recordingsTabText.text = getString(R.string.my_rec2)
        updateTabColors(0)


       // Each tab listener gets the activity and an int; what the int selects is decided inside
       // the listener class.
       binding.bottomTabs.recordTab.setOnClickListener(IntroClickListener(this, 4))
       binding.bottomTabs.recordingsTab.setOnClickListener(SwitchClickListener(this, 3))


        // ViewPager2 & Adapter
        val fragmentList = listOf(recordFragment, playerFragment)
        // The adapter pages through fragmentList in order, so list position equals pager index.
        val fragmentAdapter = FragmentListAdapter(
            fragmentList,
            supportFragmentManager,
            lifecycle
        )
        binding.viewPager.adapter = fragmentAdapter
        // With only two pages, a limit of 2 keeps both pages attached while either one is shown.
        binding.viewPager.offscreenPageLimit = 2

        // Fires for user swipes and for setCurrentItem calls. selectTab calls setCurrentItem only
        // when the page differs, so this callback and selectTab do not call each other in a loop.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Log.d("XYZ", "PAGE_SELECTED : $position")
                updateTabColors(position)
                selectTab(position)
                if (position == 0) {
                    // Leaving the recordings page closes any dialogs that page has open.
                    playerFragment.dismissDialogs()
                }
                val currentTime = System.currentTimeMillis()
                // viewModel.playbackPosition holds the time of the last check made here. With page
                // changes at 0 s, 5 s and 9 s, only the first and the third pass the 8000 ms test
                // and log the network state.
                if (currentTime - viewModel.playbackPosition >= 8 * 1000) {
                    viewModel.playbackPosition = System.currentTimeMillis()
                    isNetworkConnected(this@MainActivity).let {
                        if (it) {
                            Log.d("XYZ", "reloadAdWithTimer : internet Available")
                        } else {
                            Log.d("XYZ", "reloadAdWithTimer : internet Not Available")

                        }
                    }
                }

                super.onPageSelected(position)
            }
        })

        // Handles the companion flag on a fresh start; clearing it after the switch makes it act
        // only once.
        if (shouldOpenPlayer) {
            updateTabColors(1)
            binding.viewPager.setCurrentItem(1, false)
            showPlayerLayout()
            shouldOpenPlayer = false
        }

        // The isInitialized check keeps a second receiver from being created for this activity
        // instance.
        if (!::networkReceiver.isInitialized) {
            networkReceiver = NetworkReceiver().apply {
                listener = networkChangeListener
            }
            val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            // On Android 13 and later, the receiver and filter are passed to a library call
            // instead of registerReceiver; receiverRegistered is set on both paths, so onDestroy
            // always tries to unregister.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                com.zipoapps.blytics.f_2.b(
                    this@MainActivity,
                    networkReceiver,
                    intentFilter
                )
            } else {
                registerReceiver(networkReceiver, intentFilter)
            }
            receiverRegistered = true
        }


        // Settings and editor buttons get listeners built with the activity and a fixed int.
        binding.settingsButton.setOnClickListener(ActionClickListener(this, 2))

        binding.editorButton.setOnClickListener(EditorClickListener(this, 1))

        // The text watcher and key listener receive the activity, whose getSearchQuery returns the
        // field's trimmed text.
        binding.searchEt.addTextChangedListener(SearchTextWatcher(this))
        binding.searchEt.setOnKeyListener(EnterKeyListener(this))

        binding.searchActionButton.setOnClickListener(SearchClickListener(this))

        // Close-selection, filter and options buttons each get their own listener class with the
        // activity and an int.
        binding.closeSelectionButton.setOnClickListener(ClickListener(this, 0))
        binding.filterButton.setOnClickListener(FilterClickListener(this, 1))
        binding.optionsButton.setOnClickListener(MultiClickListener(this, 1))

        // Share and play/pause listeners; play/pause also serves as the selection bar's select-all
        // button through showSelectBtn.
        binding.shareButton.setOnClickListener(EditorShareClickListener(this, 2))
        binding.playPauseButton.setOnClickListener(SelectionClickListener(this, 3))

        // Both values must be stored for them to be restored. If either one reads -1 (absent),
        // both are reset to 0 and 5, written back, and set on SortFilterDialog.
        val pref = getSharedPreferences("FILTER_SP", Context.MODE_PRIVATE)
        val sortBy = pref.getInt("SORT", -1)
        val orientation = pref.getInt("ORIENT", -1)
        Log.d("MAIN_ACTIVITY", "FILTER_SP :- SORT_BY: $sortBy , ORIENTATION: $orientation")
        if (sortBy > -1 && orientation > -1) {
            SortFilterDialog.savedSortMode = sortBy
            SortFilterDialog.savedOrientation = orientation
        } else {
            val editor = pref.edit()
            editor.putInt("SORT", 0)
            editor.putInt("ORIENT", 5)
            editor.apply()
            SortFilterDialog.savedSortMode = 0
            SortFilterDialog.savedOrientation = 5
        }

        // A "DATA" extra of "GOTO_PLAYER" moves to the recordings page; selectTab(1) changes the
        // pager item, which in turn runs the page callback.
        intent?.extras?.getString("DATA")?.let {
            if (it == "GOTO_PLAYER") {
                selectTab(1)
            }
        }
        // Show Dialog (Continue Recording)
        if (!isServiceRunning(this, AudioRecorderService::class.java)) {
            // Checked only while AudioRecorderService is not running; with the service running,
            // neither the sheet nor the key reset happens.
            if (RecordingPrefs.getContinueRecording(applicationContext) != null) {
                // Both outcomes clear CONTINUE_REC_SP in MY_SHARED_PREFS; discard first calls
                // discardRecording on the record page.
                val sheet = ContinueRecordingSheet(
                    this,
                    layoutInflater,
                    object : ContinueRecordingSheet.RecordCallback {
                        override fun onConfirm() {
                            getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                                .putString("CONTINUE_REC_SP", null).apply()
                        }

                        override fun onDiscard() {
                            recordFragment.discardRecording(true, from = "MAIN_ACTIVITY/onCreate")
                            getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                                .putString("CONTINUE_REC_SP", null).apply()
                        }
                    }
                )
                continueRecordingSheet = sheet
                val dialog = sheet.dialog
                // The dialog window is made full width with a content-sized height before it is
                // shown.
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.show()
            } else {
                // Without a stored continuation, the key is cleared anyway.
                val editor = getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                editor.putString("CONTINUE_REC_SP", null).apply()
            }
        }

        // Any value other than "UPDATED", including null when the key was never written, starts
        // the recordings check.
        val ampsPreferences = getSharedPreferences("ESAP", Context.MODE_PRIVATE)
        val shouldUpdateAmps = ampsPreferences.getString("SHOULD_UPDATE_AMPS", null)
        Log.d("MAIN_ACTIVITY", "STATUS: $shouldUpdateAmps")
        if (shouldUpdateAmps != "UPDATED") {

            val dao = RecorderDatabase.getInstance(this).recordingDao()
            val manager = AudioFileManager(this)

            // The loading sheet is shown before the task starts; onDestroy dismisses it if it is
            // still showing.
            loadingSheet.show()

            // Runs on the main dispatcher inside lifecycleScope, so the coroutine is cancelled
            // when the activity is destroyed; any thread switching is left to CheckRecordingsTask.
            lifecycleScope.launch(Dispatchers.Main) {
                CheckRecordingsTask(dao, manager, ampsPreferences, this@MainActivity).run()
            }
        }

        // The callback reads binding and viewModel, both of which are assigned above.
        onBackPressedDispatcher.addCallback(backPressCallback)
        updateAdsVisibility()
    }

    /**
     * Hides the premium button when the library call returns true and shows it otherwise. It is
     * called from onCreate, onResume and selectTab(0), so selecting page 0 undoes the hiding done
     * by showPlayerLayout.
     */
    fun updateAdsVisibility() {
        val isPremium = com.zipoapps.premiumhelper.d_2.b()
        binding.premiumButton.visibility = if (isPremium) View.GONE else View.VISIBLE
    }

    /**
     * Dismisses any open sheets and unregisters the network receiver before super.onDestroy.
     */
    override fun onDestroy() {
        Log.d("MAIN_ACTIVITY", "ON_DESTROY")
        // The isInitialized check avoids UninitializedPropertyAccessException on the lateinit.
        if (::loadingSheet.isInitialized && loadingSheet.isShowing) {
            loadingSheet.dismiss()
        }
        continueRecordingSheet?.let { sheet ->
            val dialog = sheet.dialog
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        // The try keeps a failure to unregister from skipping super.onDestroy.
        try {
            if (receiverRegistered) {
                unregisterReceiver(networkReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Back press handling in priority order: stop playback, then leave selection mode or undo the
     * resume state on the recordings page, and only then take the exit path.
     */
    inner class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Ignore the press while the guard is active
            if (ClickGuard.locked) {
                return
            }

            // The guard is set before any other work; a 100 ms delayed post is queued on the main
            // looper through postDelayedClick.
            ClickGuard.locked = true
            Handler(Looper.getMainLooper()).postDelayedClick(100L)

            // The special cases apply only on the recordings page; on page 0 the press goes
            // straight to the exit path.
            if (binding.viewPager.currentItem == 1) {
                // If playing, stop the player instead of closing app
                if (viewModel.isPlaying) {
                    // Stopping playback brings back the editor and filter buttons; if the search
                    // field has text, the search bar and keyboard reopen.
                    viewModel.stopPlayer()
                    showPlayerControls()
                    // Check if anything is searched
                    if (binding.searchEt.text.isNotEmpty()) {
                        showSearchKeyboard()
                    }
                    return
                }

                // Handle Selection Mode
                var handled = false
                // Selection mode and the resume flag are checked one after the other, so a single
                // press can handle both.
                if (playerFragment.recordingAdapter?.isSelectionMode == true) {
                    showRecordingUi()
                    playerFragment.exitSelectionMode()
                    handled = true
                }

                // Handle Player Resume
                if (playerFragment.resumeFlag) {
                    // Clears the search, restores the top bar and title, refreshes the list's sync
                    // state, then clears resumeFlag so the next press does not repeat this step.
                    clearSearch()
                    hidePlayerLayout()
                    playerFragment.refreshSyncState()
                    playerFragment.resumeFlag = false
                    handled = true
                }

                // If anything was handled above, do not exit the app
                if (handled) return
            }

            // Exit the app, offering the rate dialog first when the configuration asks for it
            val premiumHelper = com.zipoapps.premiumhelper.e_2.a_2.a()
            val rateHelper = premiumHelper.o
            val configuration = rateHelper.a
            // When the configuration check passes, the selected enum value decides.
            // VALIDATE_INTENT shows the dialog only if the stored "rate_intent" value equals
            // "positive"; ALL always shows it; NONE never does. If the check fails, no dialog is
            // shown.
            val showRateDialog = if (configuration.i(h8.b_2.C)) {
                when (configuration.h(h8.b_2.w)) {
                    com.zipoapps.premiumhelper.ui.rate.f_2.b_2.VALIDATE_INTENT ->
                        h8.a_2.a_3.a(rateHelper.b, "rate_intent", "") == "positive"
                    com.zipoapps.premiumhelper.ui.rate.f_2.b_2.ALL -> true
                    com.zipoapps.premiumhelper.ui.rate.f_2.b_2.NONE -> false
                }
            } else {
                false
            }
            // finish() runs only when the other library call returns true; showing the rate dialog
            // never finishes the activity here.
            var shouldFinish = false
            if (showRateDialog) {
                com.zipoapps.premiumhelper.ui.rate.f_2.d(
                    this@MainActivity,
                    f8.w_2(this@MainActivity, premiumHelper)
                )
            } else {
                shouldFinish = premiumHelper.z.i(this@MainActivity)
            }
            if (shouldFinish) {
                finish()
            }
        }
    }

    /**
     * Handles network state and the open-player flag for an intent delivered to the running
     * activity; exceptions are caught and printed.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            if (isNetworkConnected(this)) {
                val connType = NetworkReceiver.ConnectionTypeResolver.getConnectionType(this@MainActivity)
                // backup_over defaults to -1 when it was never stored, and NetworkListener returns
                // early on -1.
                val backupOver = getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE).getInt("backup_over", -1)
                Log.d("DRIVE_PREFERENCES", "getBackupOver: $backupOver")
                networkChangeListener.onNetWorkAvailable(connType, backupOver)
            }
            // Same one-time switch to the recordings page as in onCreate.
            if (shouldOpenPlayer) {
                updateTabColors(1)
                binding.viewPager.setCurrentItem(1, false)
                showPlayerLayout()
                shouldOpenPlayer = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        viewModel.repository.recordingDao.observeRecordings().observe(this@MainActivity) { }
        super.onResume()
        Log.d("XYZ", "onResume")
        updateAdsVisibility()
        isResumed = true
        // One-shot message: SHOW_SNACK_SP is read, cleared, and then shown as a 3000 ms snackbar,
        // so it appears only once.
        var sharedPreferences = getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE)
        var showSnackMsg = sharedPreferences.getString("SHOW_SNACK_SP", null)
        if (showSnackMsg != null) {
            getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).edit()
                .putString("SHOW_SNACK_SP", null).apply()

        }
        if (showSnackMsg != null) {
            showLottieSnackbar(this, binding.root, showSnackMsg, 1, 3000)
        }

        // If a backup was requested while the app was backgrounded, send it now
        if (pendingDriveRefresh) {
            // The flag is cleared first; with no network the method returns here and no service is
            // started.
            pendingDriveRefresh = false
            if (!isNetworkConnected(this)) return
            val intent = Intent(this@MainActivity, DriveService::class.java)
            intent.putExtra("drive_service_command", "refresh_backup_process")
            try {
                // startService can throw IllegalStateException when the app is not in the
                // foreground on Android 8 and later; the catch keeps that from crashing the
                // activity.
                startService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * With isResumed false, NetworkListener defers backups to pendingDriveRefresh.
     */
    override fun onPause() {
        super.onPause()
        Log.d("XYZ", "onPause")
        isResumed = false
    }

    /**
     * Drops focus from the search field and hides the keyboard before the activity stops.
     */
    override fun onStop() {
        hideKeyboard()
        super.onStop()
    }

    /** The record button's name for [requestPermissions]. */
    fun requestRecordingPermissions() = requestPermissions()

    /** Readies the record tab for a new recording just before RecorderActivity opens. */
    val recordingPreparer = RecordingPreparer()

    /**
     * Holds no state of its own; it writes to recordFragment of the enclosing activity, so it
     * always uses whichever fragment the activity holds at that moment.
     */
    inner class RecordingPreparer {
        /** The record tab's state goes back to "IDLE" when the recorder reports an error. */
        fun prepare() {
            recordFragment.recorderState.value = "RECORDING"
        }
    }

    /**
     * Does nothing when no permission is missing. Otherwise it shows the settings dialog or
     * launches the system request with the missing permissions.
     */
    fun requestPermissions() {
        val missingPermissions = getMissingPermissions(this)
        if (missingPermissions.isNotEmpty()) {
            var shouldOpenSettings = false

            for (permission in missingPermissions) {
                // One permission with a rationale is enough to choose the settings dialog, so the
                // loop stops there.
                if (shouldShowRequestPermissionRationale(permission)) {
                    shouldOpenSettings = true
                    break
                }
            }

            if (shouldOpenSettings) {
                ChangesDialog(this, layoutInflater, settingsCallback).show()
            } else {
                // The launcher's result goes to PermissionResultCallback.
                permissionLauncher.launch(missingPermissions.toTypedArray())
            }
        }
    }

    /**
     * Confirming the dialog makes a library call and then opens this app's details page in system
     * settings.
     */
    inner class SettingsCallback : ChangesDialog.ChangesDialogListener {
        override fun onConfirm() {
            com.zipoapps.premiumhelper.e_2.a_2.a()
                .g()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The data URI takes the "package:" form with this app's packageName, so the settings
            // page opens for this app.
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }


    }

    /**
     * Leaves selection mode in the top area: shows the top bar, hides the selection bar and sets
     * the play/pause button back to the editor selector image.
     */
    fun showRecordingUi() {
        binding.topBar.visibility = View.VISIBLE
        binding.selectionLayout.visibility = View.GONE
        binding.playPauseButton.setImageResource(R.drawable.editor_button_selector)
    }

    /**
     * Shows the editor and filter buttons; hidePlayerControls below undoes this.
     */
    fun showPlayerControls() {
        binding.editorButton.visibility = View.VISIBLE
        binding.filterButton.visibility = View.VISIBLE
    }

    fun hidePlayerControls() {
        binding.editorButton.visibility = View.GONE
        binding.filterButton.visibility = View.GONE
    }

    /**
     * Unlike hideKeyboard, this also empties the field, which the text watcher receives as a
     * change.
     */
    fun clearSearch() {
        binding.searchEt.clearFocus()
        binding.searchEt.text = null
        hideKeyboard(this, binding.searchEt)
    }
    fun hideKeyboard() {
        binding.searchEt.clearFocus()
        hideKeyboard(this, binding.searchEt)
    }

    /**
     * Trimmed, so a query of only spaces comes back empty.
     */
    fun getSearchQuery() = binding.searchEt.text.toString().trim()

    /**
     * Swaps the top bar for the search bar and focuses the field before asking for the keyboard;
     * the try prints any failure from the input method service.
     */
    fun showSearchKeyboard() {
        binding.topBar.visibility = View.GONE
        binding.searchLayout.visibility = View.VISIBLE
        binding.searchEt.requestFocus()
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.searchEt, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Brings the top bar and title back in place of the search bar and hides the keyboard, without
     * clearing the text.
     */
    fun hidePlayerLayout() {
        binding.searchLayout.visibility = View.GONE
        binding.topBar.visibility = View.VISIBLE
        binding.titleLayout.visibility = View.VISIBLE
        hideKeyboard()
    }

    /**
     * Like hidePlayerLayout, but it also hides the premium button and shows the editor and filter
     * buttons; it does not hide the keyboard.
     */
    fun showPlayerLayout() {
        binding.searchLayout.visibility = View.GONE
        binding.topBar.visibility = View.VISIBLE
        binding.titleLayout.visibility = View.VISIBLE
        binding.premiumButton.visibility = View.GONE

        binding.editorButton.visibility = View.VISIBLE
        binding.filterButton.visibility = View.VISIBLE
    }

    /**
     * Highlights the active tab and greys out the other; any value other than 0 or 1 changes
     * nothing.
     */
    fun updateTabColors(activeTab: Int) {
        when (activeTab) {
            0 -> {
                // Recording Tab is Active
                binding.bottomTabs.recordTabText.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_white))
                binding.bottomTabs.recordTabIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.tab_text_color_white))
                binding.bottomTabs.recordTabIndicator.visibility = View.VISIBLE

                binding.bottomTabs.recordingsTabText.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_gray))
                binding.bottomTabs.recordingsTabIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.tab_text_color_gray))
                binding.bottomTabs.recordingsTabIndicator.visibility = View.GONE
            }
            1 -> {

                // Your Recording Tab is Active
                binding.bottomTabs.recordingsTabText.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_white))
                binding.bottomTabs.recordingsTabIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.tab_text_color_white))
                binding.bottomTabs.recordingsTabIndicator.visibility = View.VISIBLE

                binding.bottomTabs.recordTabText.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_gray))
                binding.bottomTabs.recordTabIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.tab_text_color_gray))
                binding.bottomTabs.recordTabIndicator.visibility = View.GONE
            }
        }
    }

    /**
     * selectTab(0) resets the top area, clears the search, refreshes the premium button and leaves
     * selection mode. selectTab(1) shows the player layout. Any other index throws.
     */
    fun selectTab(index: Int) {
        when (index) {
            0 -> {
                // Check to prevent redundant calls if already on this page
                if (binding.viewPager.currentItem != 0) {
                    binding.viewPager.setCurrentItem(0, false)
                }
                binding.searchLayout.visibility = View.GONE  // Search bar
                binding.selectionLayout.visibility = View.GONE
                binding.topBar.visibility = View.VISIBLE
                binding.titleLayout.visibility = View.VISIBLE

                binding.editorButton.visibility = View.GONE
                binding.filterButton.visibility = View.GONE


                updateAdsVisibility()
                clearSearch()
                if (playerFragment.recordingAdapter?.isSelectionMode == true) {
                    playerFragment.exitSelectionMode()
                }
            }

            1 -> {
                // Only set the view pager item if it's not already on Tab 1
                if (binding.viewPager.currentItem != 1) {
                    binding.viewPager.setCurrentItem(1, false)
                }
                showPlayerLayout()
            }

            else -> throw Exception("invalid tab")
        }
    }

    /**
     * showRecordingUi later replaces either icon with the editor selector.
     */
    fun setPlayButtonIcon(showPause: Boolean) {
        if (showPause) {
            binding.playPauseButton.setImageResource(R.drawable.editor_pause_selector) // Show Pause icon
        } else {
            binding.playPauseButton.setImageResource(R.drawable.editor_play_selector) // Show Play icon
        }
    }

    /**
     * Starts a backup refresh when every condition passes: backup enabled, both values known, a
     * matching connection type, backup method 221, and at least one recording. For example,
     * backupOver WIFI over a non-WIFI connection does nothing, while backupOver ANY passes on any
     * known type.
     */
    class NetworkListener(private val activity: MainActivity) : NetworkReceiver.ConnectivityListener {
        override fun onNetWorkAvailable(connectionType: Int, backupOver: Int) {
            Log.d(
                "XYZ",
                "onNetWorkAvailable"
            )
            // DrivePreferences.instance is created on first use and stored for later calls.
            var drivePreferences = DrivePreferences.instance
            if (drivePreferences == null) {
                drivePreferences = DrivePreferences(activity)
                DrivePreferences.instance = drivePreferences
            }
            if (!drivePreferences.getShouldBackup())
                return
            // Either value being -1 means unknown, and nothing happens.
            if (connectionType == -1 || backupOver == -1) return
            if (backupOver == NetworkReceiver.ANY || (backupOver == NetworkReceiver.WIFI && connectionType == NetworkReceiver.WIFI)) {
                var backupPreferences = DrivePreferences.instance
                if (backupPreferences == null) {
                    backupPreferences = DrivePreferences(activity)
                    DrivePreferences.instance = backupPreferences
                }
                if (backupPreferences.getBackupMethod() == 221) {
                    // hasRecordings is called inside a coroutine on the main dispatcher tied to
                    // the activity's lifecycleScope.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        if (activity.viewModel
                            .hasRecordings()
                        ) {
                            // Starts DriveService only while the activity is resumed; otherwise it
                            // sets pendingDriveRefresh, which onResume consumes.
                            if (activity.isResumed) {
                                val intent = Intent(activity, DriveService::class.java)
                                intent.putExtra(
                                    "drive_service_command",
                                    "refresh_backup_process"
                                )
                                try {
                                    activity.startService(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                activity.pendingDriveRefresh = true
                            }
                        }
                    }
                }
            }
        }

        /**
         * Losing the network does nothing; an already set pendingDriveRefresh stays set.
         */
        override fun onNetworkLost() {}
    }

    // The names the recordings tab (PlayFragment) uses for this screen's members and states.
    @get:JvmName("searchQueryText")
    val searchQuery: String get() = getSearchQuery()

    /**
     * Reads and writes the same playerFragment field that the pager adapter received in onCreate.
     */
    var playFragment: PlayFragment
        get() = playerFragment
        set(value) { playerFragment = value }

    /**
     * Another name for requestPermissions.
     */
    fun requestRequiredPermissions() = requestPermissions()

    /** An options sheet, the player or selection mode takes over: the list's top controls hide. */
    fun showSelectionOps() = hidePlayerControls()

    /** In-list playback started: the top controls hide while it plays. */
    fun showPlaying() = hidePlayerControls()

    /** In-list playback started: the keyboard goes so the playing row's times show. */
    fun showDuration() = hideKeyboard()

    /**
     * The stopped, idle, search and header states all show the editor and filter buttons again.
     */
    fun showStoppedState() = showPlayerControls()

    fun showIdleState() = showPlayerControls()

    fun showSearch() = showPlayerControls()

    /**
     * Opens the search bar with the keyboard.
     */
    fun showSearchNoSelection() = showSearchKeyboard()

    /**
     * Both names restore the top bar and close the selection bar.
     */
    fun showNoSelection() = showRecordingUi()

    fun resetSelectionMode() = showRecordingUi()

    fun updateHeader() = showPlayerControls()

    /** The selection bar's select-all button; [allSelected] shows its "select none" state. */
    fun showSelectBtn(allSelected: Boolean) = setPlayButtonIcon(allSelected)

    /** The activity as the list's emergency-recording dialog buttons hold it. */
    class MainHolder(val activity: MainActivity)

    /**
     * Checked in onCreate and onNewIntent; each one clears it after switching to page 1.
     */
    companion object {
        // Set elsewhere to open the recordings tab on the next start or new intent
        @JvmField
        var shouldOpenPlayer = false
    }
}
