/*
 * Handles the delete dialog's two outcomes for the recordings selected in a PlayFragment, held in
 * selectedItems keyed by adapter position. onRecordingsRemoved runs on the calling thread. It
 * removes the selected rows from the adapter and deletes them through the view model, except a
 * recording whose id matches CONTINUE_REC_SP, which stays and triggers a snackbar instead.
 * onMovedToTrash shows the loading sheet, moves all selected recordings through the repository on
 * Dispatchers.IO, and then returns to Main. Both paths then clear the selection, restore the
 * recording UI, clear the search, show the empty state if the list is empty, and end with a
 * success snackbar.
 */
package app.playfragment.callbacks

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.analytics.showLottieSnackbar
import clicklisteners.DeleteDialog
import com.example.voicerecorder.R
import com.example.voicerecorder.models.MyRecording
import app.playfragment.callbacks.PlayFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrashMoveListener(
    private val fragment: PlayFragment,
    private val selectedItems: HashMap<Int, MyRecording>
) : DeleteDialog.MoveToTrashListener {

    override fun onRecordingsRemoved() {
        // The id is read once so that both loops below compare against the same value.
        val continueRecId = fragment.requireContext()
            .getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE)
            .getString("CONTINUE_REC_SP", null) ?: ""

        fragment.recyclerAdapter.let { adapter ->
            if (selectedItems.isNotEmpty()) {
                // Keys are used only to look up values; each row is found by indexOf on the
                // recording itself, so rows shifting up after earlier removals do not misplace
                // later ones.
                selectedItems.keys.forEach { position ->
                    val index = adapter.recordings.indexOf(selectedItems[position])
                    if (selectedItems[position]?.id != continueRecId) {
                        // Removing and notifying with the same freshly found index keeps the list
                        // and the adapter in step; for example, removing index 2 of 5 moves rows 3
                        // and 4 up to 2 and 3.
                        adapter.recordings.removeAt(index)
                        adapter.notifyItemRemoved(index)
                    }
                }
            }
        }

        // The recording that is being continued cannot be deleted
        selectedItems.keys.forEach { key ->
            if (selectedItems[key]?.id != continueRecId) {
                // The !! relies on the key having come from selectedItems itself, so the lookup
                // finds a value.
                fragment.viewModel.deleteRecording(selectedItems[key]!!.id)
            } else {
                // This snackbar is shown once for each selected item that matches the continued
                // id.
                showLottieSnackbar(
                    fragment.requireContext(),
                    fragment.binding.root,
                    fragment.requireContext().getString(R.string.done_change_is_on_play_rec),
                    0,
                    3000
                )
            }
        }

        // These steps run whether or not any recordings remain; the empty state is shown and the
        // player bar is hidden only when the list holds none.
        fragment.recyclerAdapter.clearSelection()
        fragment.parentActivity.showRecordingUi()
        fragment.parentActivity.clearSearch()
        if (fragment.recyclerAdapter.recordings.isEmpty()) {
            fragment.binding.emptyText.visibility = View.VISIBLE
            fragment.binding.emptyIcon.visibility = View.VISIBLE
            fragment.binding.playerBar.visibility = View.GONE
        }
        // The success snackbar appears even when the continued recording was skipped.
        showLottieSnackbar(
            fragment.requireContext(),
            fragment.binding.root,
            fragment.requireContext().getString(R.string.done_recordings_is_removed),
            1,
            3000
        )
    }

    override fun onMovedToTrash() {
        // The sheet is hidden only after the move finishes, in the Main block below.
        fragment.loadingSheet?.show()
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            // Every selected recording is moved, including one matching CONTINUE_REC_SP, because
            // this path has no id check.
            fragment.viewModel.repository.moveToTrash(selectedItems.values.toList())
            // Adapter and view changes must run on the main thread, so handling the result
            // switches back to Main.
            withContext(Dispatchers.Main) {
                fragment.recyclerAdapter.clearSelection()
                fragment.parentActivity.showRecordingUi()
                fragment.parentActivity.clearSearch()
                // The list drops the moved rows when Room reports the move, before or after this.
                if (fragment.recyclerAdapter.recordings.isEmpty()) {
                    fragment.binding.emptyText.visibility = View.VISIBLE
                    fragment.binding.emptyIcon.visibility = View.VISIBLE
                    fragment.binding.playerBar.visibility = View.GONE
                }
                fragment.loadingSheet?.hide()
                showLottieSnackbar(
                    fragment.requireContext(),
                    fragment.binding.root,
                    fragment.requireContext().getString(R.string.done_move_to_trash_rec),
                    1,
                    3000
                )
            }
        }
    }
}
