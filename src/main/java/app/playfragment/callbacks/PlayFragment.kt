/*
 * Shows the saved recordings list on the main screen and turns list and option-sheet actions into
 * playback, editing, continued recording, renaming, Drive backup, sharing, ringtone setting and
 * deletion. onCreateView builds the binding, the activity-scoped RecordingViewModel, the loading
 * sheet and a RecordingAdapter wired to RecordingListListener. onViewCreated then observes the
 * view model's recordings and status LiveData. A row tap stores selectedRecording and opens
 * PlayerOptionsDialog with PlayerSheetListener, whose actions read that field and often clear it.
 * In-list playback state (player, isPlaying, isPaused, handler) lives on the view model and is
 * shared by stopPlayback and the listener methods.
 */
package app.playfragment.callbacks

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import app.analytics.EventLogger
import app.dialogs.ConfirmDialog
import app.databinding.FragmentPlayBinding
import app.dialogs.DialogCallback
import app.dialogs.LoadingSheet
import app.dialogs.PlayerSheetCallback
import app.dialogs.RingtoneCallback
import app.dialogs2.PlayerOptionsDialog
import app.dialogs2.SortFilterDialog
import app.utils.ClickGuard
import app.recording.AudioFileManager
import app.recording.DrivePreferences
import app.recording.viewmodel.PlayViewModelFactory
import app.recording.viewmodel.PlayerStateListener
import app.recording.viewmodel.RecordingViewModel
import app.recordingname.RecordingNameSheet
import app.recordings.ClickGuardNotifier
import app.recordings.RecordingAdapter
import app.ui.RecordingInfoDialog
import app.analytics.getFreeStorageMb
import app.analytics.hasAllPermissions as hasRequiredPermissions
import app.analytics.logEvent as logScreenEvent
import app.analytics.showLottieSnackbar
import clicklisteners.DeleteDialog
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.player.PlayerActivity
import com.example.voicerecorder.screens.recorder.RecorderActivity
import com.example.voicerecorder.services.AudioRecorderService
import com.example.voicerecorder.services.drive_service.DriveService

import data.RecordingRepository

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The lateinit fields are set in onCreateView. Public methods check isInitialized before touching
 * them, so calls that arrive before a view exists are skipped instead of throwing
 * UninitializedPropertyAccessException.
 */
class PlayFragment : Fragment() {
    lateinit var binding: FragmentPlayBinding
    lateinit var parentActivity: MainActivity
    lateinit var viewModel: RecordingViewModel
    lateinit var loadingSheet: LoadingSheet

    /**
     * Set by a row tap and read by the option-sheet actions. While it is null, every
     * `selectedRecording?.let` action does nothing.
     */
    private var selectedRecording: MyRecording? = null


    lateinit var recyclerAdapter: RecordingAdapter

    private var playerOptionsDialog: PlayerOptionsDialog? = null

    private var renameDialog: RecordingNameSheet? = null
    private var sortFilterDialog: SortFilterDialog? = null
    private var recordingInfoDialog: RecordingInfoDialog? = null
    private var confirmDialog: ConfirmDialog? = null

    /**
     * Exposed as isSearching. When true and the main screen has a non-empty search query, onResume
     * shows the search no-selection state instead of the idle state. onSelectionCleared resets it.
     */
    var resumeFlag = false


    /**
     * Holds the latest count from onSelectedCountChanged, and refreshList resets it to 0.
     */
    val selectedCountLiveData = MutableLiveData<Int>()


    /**
     * Created once per fragment and reused by every adapter and dialog built later, so they
     * survive view recreation.
     */
    private val recordingListener = RecordingListListener()
    private val renameListener = RenameListener()
    private val sheetListener = PlayerSheetListener()

    /**
     * Safe calls skip dialogs that were never opened. The confirm dialog is dismissed only while
     * showing. onRecordingUpdated calls this before opening the player screen.
     */
    fun dismissDialogs() {
        playerOptionsDialog?.dialog?.dismiss()
        renameDialog?.dismiss()
        sortFilterDialog?.dialog?.dismiss()
        confirmDialog?.apply {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        recordingInfoDialog?.apply {
            dialog.dismiss()
        }

    }
    /**
     * Case-insensitive substring match on the name, over the view model's full list. For example,
     * the query "Mee" keeps "Team meeting" and drops "Lecture". Before onCreateView this does
     * nothing.
     */
    fun filterRecordings(query: String) {
        if (this::recyclerAdapter.isInitialized) {
            val filtered = viewModel.recordings.filterTo(ArrayList()) {
                it.name.lowercase().contains(query.lowercase())
            }
            // The adapter's second argument is true only when both USER_NAME and userEmail are
            // stored; refreshSyncState makes the same check.
            val prefs = requireContext().getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)
            val userName = prefs.getString("USER_NAME", null)
            val email = prefs.getString("userEmail", null)
            recyclerAdapter.updateRecordings(filtered, userName != null && email != null)

            // With a search open, an empty result shows only the empty layout. With no query it
            // also shows the header and the start-recording prompt.
            if (filtered.isEmpty()) {
                if (parentActivity.searchQuery.isNotEmpty()) {
                    binding.emptyStateLayout.visibility = View.VISIBLE
                    binding.listHeaderText.visibility = View.GONE
                    binding.startRecordingText.visibility = View.GONE
                } else {
                    binding.emptyStateLayout.visibility = View.VISIBLE
                    binding.listHeaderText.visibility = View.VISIBLE
                    binding.startRecordingText.visibility = View.VISIBLE

                }

            } else {
                binding.emptyStateLayout.visibility = View.GONE
                binding.listHeaderText.visibility = View.VISIBLE
            }

        }
    }



    /**
     * Works only while the view model reports playing. The player is stopped before it is released
     * and the progress loop is cancelled. The state ends as not playing but paused, and then the
     * adapter refreshes its playback highlight.
     */
    private fun stopPlayback() {
        if (this::viewModel.isInitialized && viewModel.isPlaying) {
            viewModel.apply {
                try {
                    player?.stop()
                    player?.release()
                    stopProgressUpdates()
                    isPlaying = false
                    isPaused = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            recyclerAdapter.updatePlaybackSelection()
        }
    }

    /**
     * The view model is scoped to the activity, so it outlives this view. The factory, with its
     * new RecordingRepository, is used only when no instance exists yet.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        Log.d("PLAY_FRAGMENT", "CREATE_VIEW")
        val view = inflater.inflate(R.layout.fragment_play, container, false)
        binding = FragmentPlayBinding.bind(view)
        viewModel = ViewModelProvider(
            requireActivity(),
            PlayViewModelFactory(
                requireContext(), RecordingRepository(
                    requireContext()
                )
            )
        ).get(RecordingViewModel::class.java)
        parentActivity = (requireActivity() as MainActivity)
        loadingSheet = LoadingSheet(requireContext(), layoutInflater)


        // Each new view gets a fresh adapter, and it reuses the fragment-lifetime listener.
        recyclerAdapter = RecordingAdapter(recordingListener)
        binding.recordingsRecyclerView.adapter = recyclerAdapter
        return binding.root

    }

    /**
     * Closes the loading sheet so it is not left open over the next screen.
     */
    override fun onPause() {
        if (this::loadingSheet.isInitialized && loadingSheet.isShowing) {
            loadingSheet.dismiss()
        }
        super.onPause()
    }

    /**
     * Re-registers this fragment on the activity, then rebuilds the toolbar from view-model state.
     * When playing, it shows duration and playing controls. Otherwise it shows the search or idle
     * state.
     */
    override fun onResume() {
        super.onResume()
        if (this::loadingSheet.isInitialized && loadingSheet.isShowing) {
            loadingSheet.dismiss()
        }
        if (!this::parentActivity.isInitialized)
            parentActivity = (requireActivity() as MainActivity)

        parentActivity.playFragment = this

        if (this::recyclerAdapter.isInitialized && this::viewModel.isInitialized) {
            if (viewModel.isPlaying) {
                parentActivity.showDuration()
                parentActivity.showPlaying()

                // The isEnded flag is cleared before the scroll is posted, so the scroll happens
                // once per ended playback.
                if (viewModel.isEnded) {
                    viewModel.isEnded = false
                    // Runs 100 ms later on the main looper, reading binding and currentPosition at
                    // that time.
                    Handler(Looper.getMainLooper()).postDelayed({
                        binding.recordingsRecyclerView.smoothScrollToPosition(
                            viewModel.currentPosition
                        )
                    }, 100)
                }
            } else {
                if (parentActivity.searchQuery.isNotEmpty() && resumeFlag) {
                    parentActivity.showSearchNoSelection()
                } else {
                    parentActivity.showIdleState()
                }
            }


        }


    }

    /**
     * Both are observed against viewLifecycleOwner, so each view's observers go with it and a new
     * view observes afresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Both observers use viewLifecycleOwner, so they stop when this view is destroyed.
        viewModel.recordingsLiveData.observe(viewLifecycleOwner, recordingsObserver())
        viewModel.statusLiveData.observe(viewLifecycleOwner, statusObserver())


        // Starts a new recording with no extras, unlike onContinueClick, which passes the item as
        // DATA_RA.
        binding.startRecordingText.setOnClickListener {
            startActivity(Intent(requireContext(), RecorderActivity::class.java))
        }


        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Each emitted list goes to RecordingsUpdateCallback: the rows (through the search, if one is
     * open) or the empty state. The playback codes go to PlaybackEventHandler.
     */
    private fun recordingsObserver() = Observer<List<MyRecording>> {
        RecordingsUpdateCallback(this).invoke(it)
    }

    private fun statusObserver() = Observer<Any?> {
        PlaybackEventHandler(this, 0).invoke(it)
    }


    /**
     * Receives the adapter's row, selection and playback callbacks, all on this fragment's current
     * parentActivity and view model.
     */
    private inner class RecordingListListener : RecordingAdapter.RecordingListener {
        override fun onRecordingSelected(recording: MyRecording) {
            // Ignore repeated taps until the guard is released
            if (!ClickGuard.locked) {
                ClickGuard.locked = true
                // ClickGuard is a shared lock, so while it is held other guarded actions in this
                // file are ignored too. For example, onRecordingUpdated and onContinueClick skip
                // their work while ClickGuard.locked is true.
                ClickGuardNotifier.unlockAfter(Handler(Looper.getMainLooper()), 500L)
                parentActivity.showSelectionOps()
                selectedRecording = recording
                playerOptionsDialog =
                    PlayerOptionsDialog(requireContext(), layoutInflater, recording, sheetListener)
                playerOptionsDialog!!.dialog.show()
            }
        }

        /**
         * selectedCount is the number of selected items, for example " 3 records selected". With 5
         * recordings, 5 selected sets selectAllActive and 4 clears it.
         */
        override fun onSelectedCountChanged(selectedCount: Int) {
            selectedCountLiveData.value = selectedCount
            val count = " $selectedCount ${getString(R.string.records_selected)}"

            parentActivity.binding.selectedCountText.text = count
            // Uses >= so that any count reaching the list size counts as select-all.
            if (selectedCount >= recyclerAdapter.recordings.size) {
                recyclerAdapter.selectAllActive = true
                parentActivity.showSelectBtn(true)
            } else {
                recyclerAdapter.selectAllActive = false
                parentActivity.showSelectBtn(false)
            }

        }

        /**
         * Switches the main screen from its search/default toolbar to the selection toolbar.
         */
        override fun onSelectionChanged() {
            parentActivity.showSelectionOps()
            parentActivity.apply {
                binding.searchLayout.visibility = View.GONE
                binding.defaultToolbar.visibility = View.GONE
                binding.selectionToolbar.visibility = View.VISIBLE
            }
        }

        /**
         * The selection is cleared before refreshSyncState rebinds the rows. Resetting resumeFlag
         * makes a later onResume show the idle state.
         */
        override fun onSelectionCleared() {
            parentActivity.showNoSelection()
            recyclerAdapter.clearSelection()
            refreshSyncState()
            parentActivity.showSearch()
            resumeFlag = false
        }

        /**
         * Any previous player is torn down first. Then a new ExoPlayer is built for the path, with
         * a PlayerStateListener bound to the view model, and is prepared and started.
         */
        override fun onPlayRequested(path: String) {
            val context = binding.root.context
            viewModel.apply {
                if (player != null) {
                    stopPlayer()
                }
                val newPlayer = ExoPlayer.Builder(context).build()
                player = newPlayer
                newPlayer.addMediaItem(MediaItem.fromUri(path))
                player?.addListener(PlayerStateListener(this))
                player?.prepare()
                player?.play()
                isPlaying = true
                isPaused = false
                // The old handler is stopped before a new one is made, so only one progressUpdater
                // loop runs. Its first tick comes after 15 ms.
                if (handler != null) {
                    stopProgressUpdates()
                }
                handler = Handler(Looper.getMainLooper()).apply {
                    postDelayed(progressUpdater, 15L)
                }
            }
            parentActivity.showPlaying()
            parentActivity.showDuration()
        }

        /**
         * Seeks only when a player exists and playback is marked active. Playback resumes and the
         * progress loop restarts only when validSeek is true.
         */
        override fun onSeekTo(position: Int, validSeek: Boolean) {
            viewModel.apply {
                val current = player
                if (current != null && isPlaying) {
                    current.seekTo(position.toLong())
                    if (validSeek && isPlaying) {
                        player?.play()
                        isPaused = false
                        if (handler != null) {
                            stopProgressUpdates()
                        }
                        handler = Handler(Looper.getMainLooper()).apply {
                            postDelayed(progressUpdater, 15L)
                        }
                    }
                }
            }
        }

        /**
         * Pauses and stops progress updates right away. onPlaybackPaused runs on the IO dispatcher
         * in viewModelScope, so it is not tied to this fragment's lifecycle.
         */
        override fun onPauseRequested(validSeek: Boolean) {
            viewModel.apply {
                if (isPlaying) {
                    player?.pause()
                    isPaused = true
                    stopProgressUpdates()
                    viewModelScope.launch(Dispatchers.IO) {
                        onPlaybackPaused(validSeek)
                    }
                }
            }
        }

        /**
         * Restarts the player and the progress loop in the same way onSeekTo does after a valid
         * seek.
         */
        override fun onResumeRequested() {
            viewModel.apply {
                if (isPlaying) {
                    player?.play()
                    isPaused = false
                    if (handler != null) {
                        stopProgressUpdates()
                    }
                    handler = Handler(Looper.getMainLooper()).apply {
                        postDelayed(progressUpdater, 15L)
                    }
                }
            }
        }

        /**
         * Opens the player screen for this row. This happens only if the click guard is free, the
         * recorder service reports idle, and the file is on disk.
         */
        override fun onRecordingUpdated(recording: MyRecording) {



            if (!ClickGuard.locked) {
                ClickGuard.locked = true
                ClickGuardNotifier.unlockAfter(Handler(Looper.getMainLooper()), 500L)
                // Any idleState other than the exact string "IDLE" counts as busy and shows the
                // warning below.
                val isIdle = AudioRecorderService.idleState == "IDLE"
                if (isIdle) {

                    Log.d("RENAME_RECORDING", recording.filePath)
                    if (File(recording.filePath).exists()) {

                        // Dialogs and in-list playback are stopped before the player screen opens.
                        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing PlayerActivity in the
                        // task and clears what is above it.
                        dismissDialogs()
                        parentActivity.showSelectionOps()
                        stopPlayback()
                        val intent = Intent(requireContext(), PlayerActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtra("DATA", recording)
                        startActivity(intent)
                        logScreenEvent(
                            requireContext(),
                            "Saved_recordings_Play",
                            "play recording from list listen"
                        )
                    } else {
                        requireActivity().showLottieSnackbar(
                            binding.root,
                            "This file does not Exist!",
                            0,
                            3000
                        )
                    }

                } else {
                    requireActivity().showLottieSnackbar(
                        binding.root,
                        getString(R.string.player_info_duration_warning),
                        0,
                        3000
                    )
                }
            }


        }

        /**
         * The player is stopped whatever the argument is. Only a true argument changes the
         * toolbar: first the search state if a query is open, then the stopped state.
         */
        override fun onPlayingChanged(isPlaying: Boolean) {
            viewModel.stopPlayer()
            if (isPlaying) {
                if (parentActivity.searchQuery.isNotEmpty()) {
                    parentActivity.showSearchNoSelection()
                }
                parentActivity.showStoppedState()
            }
        }
    }

    /**
     * Bound to one recording when the delete dialog opens, so its actions are not affected by
     * later taps.
     */
    private inner class DeleteListener(val recording: MyRecording) : DeleteDialog.MoveToTrashListener {
        /**
         * The loading sheet shows while saveRecordingCopy runs on IO in lifecycleScope. If the
         * fragment is destroyed first, the scope is cancelled and the main-thread block is
         * skipped.
         */
        override fun onTrashConfirmed() {

            loadingSheet.show()
            lifecycleScope.launch(Dispatchers.IO) {
                viewModel.repository.saveRecordingCopy(recording)
                withContext(Dispatchers.Main) {
                    stopPlayback()
                    if (this@PlayFragment::loadingSheet.isInitialized) {
                        loadingSheet.dismiss()
                    }
                    // The adapter drops its pending item only after the copy has been saved.
                    recyclerAdapter.removePendingItem()

                    requireActivity().showLottieSnackbar(
                        binding.root,
                        requireContext().getString(R.string.recording_moved_to_trash), 1, 3000
                    )

                    EventLogger.log("recording_deleted")
                }
            }
        }

        /**
         * Runs entirely on the main thread. Playback stops and the row is removed before the view
         * model deletes the recording by id.
         */
        override fun onDeleteConfirmed() {
            stopPlayback()
            recyclerAdapter.removePendingItem()
            viewModel.deleteRecording(recording.id)
            requireActivity().showLottieSnackbar(
                binding.root,
                requireContext().getString(R.string.recording_deleted), 1, 3000
            )

            EventLogger.log("recording_deleted")
        }
    }

    private inner class RenameListener : DialogCallback {
        /**
         * Clears the selection so later sheet actions do not target the recording that was being
         * renamed.
         */
        override fun onDialogDismiss(dialog: Dialog) {
            selectedRecording = null
            dialog.dismiss()
        }

        /**
         * The id is captured before the launch, so clearing selectedRecording below does not
         * change which recording is renamed. The snackbar appears right away, before the IO rename
         * has finished, and a null newName keeps the current name.
         */
        override fun onRenameConfirmed(
            newName: String?, tag: String
        ) {

            selectedRecording?.let {
                val vm = viewModel
                val id = it.id
                vm.viewModelScope.launch(Dispatchers.IO) {
                    vm.repository.renameRecording(id, newName ?: it.name, tag)
                }
                requireContext().showLottieSnackbar(
                    binding.root,
                    getString(R.string.recording_is_renamed), 1, 3000
                )

                selectedRecording = null
                EventLogger.log("recording_renamed")

            }
        }
    }

    /**
     * Handles the buttons of PlayerOptionsDialog. Most actions use selectedRecording, but delete
     * uses the adapter's actionItem.
     */
    private inner class PlayerSheetListener : PlayerSheetCallback {

        /**
         * Holds the shared guard for 1500 ms. A missing permission requests it and returns with
         * the guard still held.
         */
        override fun onContinueClick() {
            if (!ClickGuard.locked) {
                ClickGuard.locked = true
                ClickGuardNotifier.unlockAfter(Handler(Looper.getMainLooper()), 1500L)

                if (!hasRequiredPermissions(parentActivity)) {
                    parentActivity.requestRequiredPermissions()
                    return
                }

                val isIdle = AudioRecorderService.idleState == "IDLE"
                if (isIdle) {
                    if (!this@PlayFragment::recyclerAdapter.isInitialized) {
                        return
                    }
                    selectedRecording?.let { item ->
                        val freeSpaceMb = getFreeStorageMb()
                        val fileExists = File(item.filePath).exists()
                        if (fileExists) {
                            // The duration text is trimmed and parsed as milliseconds. Text that
                            // is not a whole number throws NumberFormatException.
                            val duration =
                                viewModel.repository.fileHelper.getDurationMillis(item.filePath).trim().toLong()

                            // The free-space floor (200 MB) is checked before length. A length of
                            // 36,000,000 ms (10 hours) or more is refused.
                            if (freeSpaceMb < 200L) {
                                requireActivity().showLottieSnackbar(
                                    binding.root,
                                    "Not Enough Space!",
                                    0,
                                    3000
                                )
                            } else if (duration >= 36000000L) {
                                requireActivity().showLottieSnackbar(
                                    binding.root,
                                    getString(R.string.cluster_limit_warning),
                                    0,
                                    5000
                                )
                            } else {
                                // Only this successful path clears selectedRecording. The warnings
                                // leave it set.
                                stopPlayback()
                                val intent = Intent(parentActivity, RecorderActivity::class.java)
                                intent.putExtra("DATA_RA", item)
                                startActivity(intent)
                                selectedRecording = null

                            }
                        } else {
                            requireActivity().showLottieSnackbar(
                                binding.root,
                                requireContext().getString(R.string.err_continue),
                                0,
                                3000
                            )
                        }
                    }
                } else {

                    requireActivity().showLottieSnackbar(
                        binding.root,
                        getString(R.string.recording_in_progress_warning),
                        0,
                        3000
                    )
                }
            }
        }

        /**
         * selectedRecording is cleared after it has been copied into the intent and before the
         * editor starts.
         */
        override fun onEditClick() {
            if (AudioRecorderService.idleState == "IDLE") {
                if (selectedRecording != null) {
                    stopPlayback()
                    val intent = Intent(requireActivity(), EditorActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("DATA", selectedRecording)
                    intent.putExtra("PARENT", "MAIN")
                    selectedRecording = null
                    startActivity(intent)
                }
            } else {
                requireActivity().showLottieSnackbar(
                    binding.root,
                    getString(R.string.player_info_activity_warning),
                    0,
                    3000
                )
            }
        }

        /**
         * CONTINUE_REC_SP holds a recording id. If it equals this item's id, rename is refused
         * with a warning. selectedRecording stays set here so RenameListener can read it.
         */
        override fun onRenameClick() {
            selectedRecording?.let { item ->
                val recId = requireContext().getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).getString(
                    "CONTINUE_REC_SP", null
                )
                if (recId != null && recId == item.id) {
                    requireActivity().showLottieSnackbar(
                        binding.root,
                        getString(R.string.player_info_activity_warning),
                        0,
                        3000
                    )
                } else {
                    // The sheet gets a snapshot of every recording name, taken from the full list
                    // at the moment it opens.
                    renameDialog = RecordingNameSheet(
                        requireActivity(),
                        layoutInflater,
                        viewModel.tags, item.name,
                        item.tag, viewModel.recordings.apply {
                            Log.d(
                                "RECORDING_NAMES", viewModel.recordings.size.toString()
                            )
                        }.map { it.name }.toCollection(ArrayList()),
                        1213, renameListener, null
                    )
                    EventLogger.log("recording_renamed")
                    renameDialog?.show()
                }
            }
        }

        /**
         * Signed in (both USER_NAME and userEmail stored) means a backup request. Signed out means
         * playback stops and the Drive sign-in screen opens.
         */
        override fun onBackupClick() {
            selectedRecording?.let { item ->

                val context = binding.root.context
                // Reuses the shared DrivePreferences instance or creates and stores one.
                var repo = DrivePreferences.instance
                if (repo == null) {
                    repo = DrivePreferences(context)
                    DrivePreferences.instance = repo
                }

                val sp = repo.prefs

                val userName = sp.getString("USER_NAME", null)
                val email = sp.getString("userEmail", null)


                if (userName != null && email != null) {
                    val networkType = NetworkReceiver.getConnectionType(binding.root.context)
                    var sharedPreference = DrivePreferences.instance
                    if (sharedPreference == null) {
                        sharedPreference = DrivePreferences(binding.root.context)
                        DrivePreferences.instance = sharedPreference
                    }
                    val backupOver = sharedPreference.getBackupOver()

                    // WIFI allows backup only on a Wi-Fi connection, ANY on any known network
                    val isAllowed = networkType != -1 && backupOver != -1 &&
                            if (backupOver == NetworkReceiver.WIFI) networkType == NetworkReceiver.WIFI else backupOver == NetworkReceiver.ANY

                    if (isAllowed) {
                        // Only upload states 2312 and 2311 go on to a backup. Any other state
                        // shows the cannot-backup toast.
                        if (item.uploadState != 2312 && item.uploadState != 2311) {
                            Toast.makeText(
                                binding.root.context, getString(R.string.cannot_backup), Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // The two flags are written to the Drive preferences before
                            // DriveService is started with the update_by_id command and this
                            // item's id.
                            sp.edit().putBoolean("should_backup", true).apply()
                            sp.edit().putInt("backup_method", 222).apply()
                            val intent = Intent(requireContext(), DriveService::class.java)
                            intent.putExtra("drive_service_command", "update_by_id")
                            intent.putExtra("update_by_id", item.id)
                            requireActivity().startService(intent)
                        }
                    } else {
                        Toast.makeText(
                            binding.root.context, getString(R.string.backup_network_prohibited), Toast.LENGTH_SHORT
                        ).show()

                    }
                } else {
                    stopPlayback()
                    startActivity(Intent(binding.root.context, GoogleDrive::class.java))
                }

            }

        }

        /**
         * The event is logged before the null check, so it is recorded even when nothing is
         * selected.
         */
        override fun onShareClick() {
            EventLogger.log("recording_shared")
            val item = selectedRecording ?: return
            viewModel.repository.shareAudioFile(item.filePath)
            selectedRecording = null
        }

        /**
         * The info dialog is sized to full width and content height before it is shown.
         */
        override fun onMoreClick() {
            if (selectedRecording != null) {
                recordingInfoDialog = RecordingInfoDialog(
                    requireContext(), layoutInflater, selectedRecording!!
                )
                recordingInfoDialog!!.dialog.window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
                recordingInfoDialog!!.dialog.show()
                selectedRecording = null
            }
        }

        /**
         * A null actionItem throws. The catch prints it, and no dialog opens.
         */
        override fun delete() {
            try {
                Log.d("ITEM_FOR_ACTION", recyclerAdapter.actionPosition.toString())
                val item = recyclerAdapter.actionItem ?: throw Exception("RecyclerItemNull!")
                val recId = requireContext().getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE).getString(
                    "CONTINUE_REC_SP", null
                )
                // Uses the same continue-recording id check as rename, but with the delete
                // warning.
                if (recId != null && item.id == recId) {
                    requireActivity().showLottieSnackbar(
                        binding.root,
                        getString(R.string.player_info_delete_warning),
                        0,
                        3000
                    )
                    return
                }
                val listener = DeleteListener(item)
                DeleteDialog(
                    requireContext(), layoutInflater, getString(R.string.delete_recording_message, item.name), listener
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * SetRingtoneListener captures the item, so clearing selectedRecording before showing the
         * dialog does not lose it.
         */
        override fun onRingtoneClick() {

            selectedRecording?.let { item ->
                confirmDialog = ConfirmDialog(
                    requireContext(), layoutInflater, getString(R.string.set_as_ringtone), getString(R.string.set_as_ringtone_q), getString(R.string.yes), getString(R.string.cancel), SetRingtoneListener(item)
                )
                selectedRecording = null
                confirmDialog?.show()
            }
        }
    }

    private inner class SetRingtoneListener(private val recording: MyRecording) : RingtoneCallback {
        /**
         * Cancelling does nothing, and the dialog's own code closes it.
         */
        override fun onCancel() {

        }

        /**
         * The file is saved as a ringtone before the permission check. Without write-settings
         * permission, the system settings page for this package opens through resultLauncher
         * instead of setting the ringtone. The event is logged in both branches.
         */
        override fun onConfirm() {

            val mainActivity = requireActivity() as MainActivity
            mainActivity.currentRecording = recording
            val uri = mainActivity.viewModel.repository.saveAsRingtone(File(recording.filePath), recording)
            if (!Settings.System.canWrite(mainActivity)) {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData("package:${mainActivity.packageName}".toUri())
                mainActivity.resultLauncher.launch(intent)
                EventLogger.log("recording_ringtone_set")
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(
                    mainActivity, RingtoneManager.TYPE_RINGTONE, uri
                )
                EventLogger.log("recording_ringtone_set")
                mainActivity.showLottieSnackbar(
                    mainActivity.binding.root, mainActivity.getString(R.string.ringtone_set), 1, 3000
                )
            }
        }
    }

    // The names the main screen and its listeners use for this tab's state and actions.
    /** The list's adapter, or null before the view exists. */
    val recordingAdapter: RecordingAdapter?
        get() = if (this::recyclerAdapter.isInitialized) recyclerAdapter else null

    /** Set while a search started from the main screen is open. */
    var isSearching: Boolean
        get() = resumeFlag
        set(value) { resumeFlag = value }

    /**
     * An alias for sortFilterDialog, so dismissDialogs also closes a sort dialog stored from
     * outside.
     */
    var sortDialog: SortFilterDialog?
        get() = sortFilterDialog
        set(value) { sortFilterDialog = value }

    /** Stops in-list playback before another screen opens. */
    fun collapse() = stopPlayback()

    /** Leaves selection mode with nothing selected. */
    fun exitSelectionMode() = refreshList()

    /**
     * Same effect as refreshList.
     */
    fun stop() = refreshList()

    /**
     * Rebinds rows with the current sign-in state.
     */
    fun refresh() = refreshSyncState()

    /**
     * Runs the same steps as the adapter's selection-cleared callback.
     */
    fun onSelectionCleared() = recordingListener.onSelectionCleared()

    /**
     * Deselects and clears in the adapter, resets the selected count to 0, and then rebinds all
     * rows. recyclerAdapter is not checked here.
     */
    fun refreshList() {
        recyclerAdapter.apply {
            deselectAll()
            clearSelection()

        }
        selectedCountLiveData.value = 0
        refreshSyncState()
    }

    /**
     * Passes the full unfiltered list, so an open search filter is not reapplied. Before the view
     * model and adapter exist it does nothing.
     */
    fun refreshSyncState() {
        if (this::viewModel.isInitialized && this::recyclerAdapter.isInitialized) {
            viewModel.recordings.let {
                val context = requireContext()
                val prefs = context.getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)
                val userName = prefs.getString("USER_NAME", null)
                val email = prefs.getString("userEmail", null)

                recyclerAdapter.updateRecordings(it, userName != null && email != null)

            }
        }

    }


}
