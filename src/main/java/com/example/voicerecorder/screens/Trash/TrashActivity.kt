/*
 * Shows the recordings in the trash and lets the user play, seek, select and permanently delete
 * them. Recordings are loaded from TrashViewModel on an IO coroutine, and the view changes are
 * made back on the main thread. The adapter reports row events through itemListener, which drives
 * the view model's player and the selection header. Selection state lives in the adapter, and
 * resetSelectionMode clears it for the back handler, DeleteSelectedHandler and deleteSelectedTask.
 * recyclerAdapter is only assigned once loading finishes, so paths that can run earlier check
 * isInitialized first.
 */
package com.example.voicerecorder.screens.Trash

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.ui.dialogs.ActionClickListener
import app.ui.dialogs.MultiClickListener
import app.analytics.readUiMode
import app.analytics.showLottieSnackbar
import com.example.voicerecorder.R
import com.example.voicerecorder.myapplication.MyVoiceRecorder
import databinding.TrashBinding
import app.dialogs.LoadingSheet
import app.dialogs.RingtoneCallback
import app.dialogs2.TrashClickListener
import dialogs3.RecordingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import entities.RecordingItem
import app.recordings.TrashListAdapter
import trash.DeleteMultipleItemsCoroutine
import trash.PausePlayingCoroutine
import trash.ReleasePlayerCoroutine
import trash.TrashViewModel
import trash.TrashViewModelFactory
import ui.ListUpdateHandler
import app.ui.actions.ActionClickListener as ViewClickListener

class TrashActivity : AppCompatActivity() {

    lateinit var binding: TrashBinding
    /**
     * Assigned inside the loading coroutine in onCreate rather than synchronously, so it may still
     * be unset when a user action or callback arrives.
     */
    lateinit var recyclerAdapter: TrashListAdapter
    private var paused = false
    lateinit var viewModel: TrashViewModel
    lateinit var loadingSheet: LoadingSheet
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        binding = TrashBinding.inflate(inflater)
        setContentView(binding.root)
        readUiMode(this)
        val application = this.application as MyVoiceRecorder
        val factory = TrashViewModelFactory(this)
        this.viewModel = ViewModelProvider(this, factory).get(TrashViewModel::class.java)
        this.loadingSheet = LoadingSheet(this, layoutInflater)
        // The trashed recordings are fetched and the adapter is built off the main thread; only
        // the view updates inside withContext(Dispatchers.Main) touch the UI.
        lifecycleScope.launch(Dispatchers.IO) {
            val recordingItems = ArrayList<RecordingItem>()
            recordingItems.addAll(this@TrashActivity.viewModel.getTrashedRecordings())
            this@TrashActivity.recyclerAdapter = TrashListAdapter(layoutInflater, recordingItems, itemListener)
            withContext(Dispatchers.Main) {
                // The adapter is attached only when there is at least one recording; otherwise the
                // empty layout is shown and the hint is hidden.
                if (recordingItems.isNotEmpty()) {
                    this@TrashActivity.binding.emptyLayout.setVisibility(View.GONE)
                    this@TrashActivity.binding.recyclerView.setAdapter(this@TrashActivity.recyclerAdapter)
                    // With a null animator, rows redraw without item animations when the adapter
                    // reports changes.
                    this@TrashActivity.binding.recyclerView.setItemAnimator(null)
                    this@TrashActivity.binding.hintText.setVisibility(View.VISIBLE)
                } else {
                    this@TrashActivity.binding.emptyLayout.setVisibility(View.VISIBLE)
                    this@TrashActivity.binding.hintText.setVisibility(View.GONE)
                }
            }
        }
        binding.headerIcon.setOnClickListener(TrashClickListener(this,1))
        val liveData = viewModel.playbackPosition
        val handler = ListUpdateHandler(this)
        // Each playbackPosition value is passed to ListUpdateHandler through LiveDataObserver
        // while this activity's lifecycle is active.
        liveData.observe(this, LiveDataObserver(handler))
        binding.selectAllIcon.setOnClickListener(ActionClickListener(this,1))
        binding.actionText.setOnClickListener(ViewClickListener(this,0))
        binding.secondActionText.setOnClickListener(MultiClickListener(this,1))
        // The callback is created enabled, so it handles every back press instead of the default
        // behaviour.
        onBackPressedDispatcher.addCallback(backPressCallback)
    }

    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back first leaves selection mode; only a press outside selection mode releases the
            // player and finishes.
            if (this@TrashActivity::recyclerAdapter.isInitialized && recyclerAdapter.inSelectionMode) {
                resetSelectionMode()
            } else {
                if (this@TrashActivity::viewModel.isInitialized) {
                    viewModel.releasePlayer()
                }
                finish()
            }
        }
    }
    /**
     * Adapts ListUpdateHandler to the LiveData Observer interface by forwarding each emitted value
     * unchanged.
     */
    private class LiveDataObserver(private val handler: ListUpdateHandler) : Observer<Any?> {
        override fun onChanged(value: Any?) {
            this.handler.invoke(value)
        }
    }
    override fun onDestroy() {
        try {
            // The guard keeps the release call from touching viewModel if onCreate did not reach
            // its assignment; any exception is printed and destruction continues.
            if (::viewModel.isInitialized) {
                viewModel.viewModelScope.launch(Dispatchers.IO, block = ReleasePlayerCoroutine(this@TrashActivity.viewModel))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }
    /**
     * Carries the activity and the chosen item into RecordingDialog together.
     */
    class RecordingDialogArgs (
        val activity: TrashActivity,
        val item: RecordingItem
    )

    private val itemListener = object : TrashListAdapter.Listener {
        /**
         * Hides the selection controls and restores the plain delete title.
         */
        override fun onDeleteRequested() {
            binding.selectAllIcon.setVisibility(View.GONE)
            binding.selectionLayout.setVisibility(View.GONE)
            binding.titleText.text = getString(R.string.delete)
        }

        override fun onSelectionStarted() {
            // Starting a selection releases the player on an IO coroutine, so playback does not
            // continue while items are being picked.
            viewModel.viewModelScope.launch(Dispatchers.IO, block = ReleasePlayerCoroutine(this@TrashActivity.viewModel))
        }

        override fun onPause() {
            // Progress updates are stopped first; if playback was paused by onSeekStarted, the
            // player restarts and updates resume.
            if (viewModel.handler != null)
                viewModel.stopProgressUpdates()
            if (viewModel.isPlaying && viewModel.isPaused) {
                viewModel.player?.start()
                viewModel.isPaused = false
                viewModel.startProgressUpdates()
            }
        }

        override fun onSelectionUpdated() {
            binding.selectionLayout.setVisibility(View.VISIBLE)
            binding.selectAllIcon.setVisibility(View.VISIBLE)
        }

        override fun onSeekStarted() {
            // While the user drags the seek bar, a running player is paused and progress updates
            // stop, so the bar is not moved under the finger.
            if (viewModel.isPlaying && !viewModel.isPaused) {
                viewModel.player?.pause()
                viewModel.isPaused = true
                viewModel.stopProgressUpdates()
            }
        }

        override fun onSelectionCountChanged(count: Int, indexOfItem: Int) {
            binding.titleText.text = count.toString() + " " + getString(R.string.selected)
            // The header shows the count, for example "3 selected"; when count equals indexOfItem
            // (say 5 and 5), the icon switches to remove-all, otherwise it shows select-all.
            if (count == indexOfItem)
                binding.selectAllIcon.setImageResource(R.drawable.ic_remove_all)
            else
                binding.selectAllIcon.setImageResource(R.drawable.ic_select_all)
        }

        override fun onItemShared(recordingItem: RecordingItem) {
            val recordingDialogArgs = RecordingDialogArgs(this@TrashActivity, recordingItem)
            val inflater = layoutInflater
            // The dialog window is stretched to full width and wrapped in height before it is
            // shown.
            val recordingDialog = RecordingDialog(this@TrashActivity, inflater, recordingItem, recordingDialogArgs)
            val dialog: Dialog = recordingDialog.dialog
            val window: Window? = dialog.window
            if (window != null) {
                val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
                val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
                window.setLayout(width, height)
            }
            dialog.show()
        }

        override fun onResume() {
            // Pausing happens on an IO coroutine and only when something is playing and not
            // already paused.
            if (viewModel.isPlaying && !viewModel.isPaused) {
                viewModel.viewModelScope.launch(Dispatchers.IO, block = PausePlayingCoroutine(this@TrashActivity.viewModel))
            }
        }

        override fun onSeek(progress: Int) {
            // Seeking is ignored when nothing is playing.
            if (viewModel.isPlaying) viewModel.player?.seekTo(progress)
        }

        override fun onPlay(id: String, path: String) {
            viewModel.togglePlayback(this@TrashActivity, id, path)
        }
    }

    companion object {
        private const val INITIAL_INDEX = 0
    }

    /**
     * Confirm callback for permanent deletion; it acts only while the adapter exists and is in
     * selection mode.
     */
    class DeleteSelectedHandler(private val activity: TrashActivity): RingtoneCallback {
        override fun onConfirm() {
            if (activity::recyclerAdapter.isInitialized && activity.recyclerAdapter.inSelectionMode) {
                // Items are removed from the adapter first, so the list updates at once while the
                // stored copies are deleted on an IO coroutine.
                val selectedItems = activity.recyclerAdapter.removeSelectedItems()
                if (selectedItems.isNotEmpty()) {
                    val viewModel = activity.viewModel
                    viewModel.viewModelScope.launch(Dispatchers.IO, block = DeleteMultipleItemsCoroutine(viewModel, selectedItems))
                    activity.resetSelectionMode()
                    val binding: TrashBinding = activity.binding
                    showLottieSnackbar(activity, binding.root, activity.getString(R.string.permanent_deleted), 1, 2000)
                }
                // Runs even when nothing was selected, so an already empty list still shows the
                // empty layout.
                if (activity.recyclerAdapter.items.size <= 0) {
                    activity.binding.emptyLayout.setVisibility(View.VISIBLE)
                    activity.binding.hintText.setVisibility(View.GONE)
                }
            }
        }

        override fun onCancel() {
            activity.resetSelectionMode()
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    fun resetSelectionMode() {
        // Clear all selections
        recyclerAdapter.items.apply {
            if (this.isNotEmpty()) {
                for (index in 0..this.lastIndex) {
                    this[index].isSelected = false
                }
            }
        }

        recyclerAdapter.inSelectionMode = false
        // A full refresh redraws every row without its selection mark.
        recyclerAdapter.notifyDataSetChanged()
        binding.selectAllIcon.setVisibility(View.GONE)
        binding.selectionLayout.setVisibility(View.GONE)
        binding.titleText.text = getString(R.string.delete)
    }
    /**
     * Saves the given list through the repository on the caller's dispatcher, then on the main
     * thread dismisses the loading sheet, leaves selection mode and shows the restored snackbar.
     */
    suspend fun deleteSelectedTask(trashActivity: TrashActivity, list: ArrayList<RecordingItem>) {
        val trashViewModel = trashActivity.viewModel
        trashViewModel.repository.saveRecordingList(list)
        withContext(Dispatchers.Main) {
            trashActivity.loadingSheet.dismiss()
            trashActivity.resetSelectionMode()
            val trashBinding = trashActivity.binding
            showLottieSnackbar(
                trashActivity,
                trashBinding.root,
                trashActivity.getString(R.string.restored_successfully),
                1,
                2000
            )
        }
    }

}
