/*
 * Reacts to a new recordings list for a PlayFragment by toggling the empty-state views and the
 * player bar and pushing the list into the fragment's adapter. A null or empty list shows the
 * empty state and gives the adapter an empty list. A non-empty list is handed to filterRecordings
 * when the activity has a search query; otherwise the empty state is hidden and the full list is
 * shown. In both adapter updates, the controls flag is true only when DRIVE_PREFERENCES holds both
 * USER_NAME and userEmail.
 */
package app.playfragment.callbacks

import android.content.Context
import android.view.View
import app.analytics.isServiceRunning
import com.example.voicerecorder.models.MyRecording
import app.playfragment.callbacks.PlayFragment
import com.example.voicerecorder.services.AudioRecorderService

class RecordingsUpdateCallback(
    private val fragment: PlayFragment
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        // The nullable cast lets a null value reach the empty branch instead of throwing.
        val data = value as ArrayList<MyRecording>?

        if (data.isNullOrEmpty()) {
            fragment.binding.emptyIcon.visibility = View.VISIBLE
            fragment.binding.emptyText.visibility = View.VISIBLE

            fragment.recyclerAdapter.updateRecordings(
                newList = emptyList(), controls = fragment.requireContext()
                    .getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)
                    .let {
                        it.getString("USER_NAME", null) != null && it.getString("userEmail", null) != null
                    }
            )

            // The player bar stays visible while a recording is in progress
            if (isServiceRunning(fragment.parentActivity, AudioRecorderService::class.java))
                fragment.binding.playerBar.visibility = View.VISIBLE
            else
                fragment.binding.playerBar.visibility = View.GONE
        } else {
            // With a search active, filterRecordings receives only the query, not data, and the
            // empty views and player bar are left as they were.
            if (fragment.parentActivity.searchQuery.isNotEmpty())
                fragment.filterRecordings(fragment.parentActivity.searchQuery)
            else {
                fragment.binding.emptyText.visibility = View.GONE
                fragment.binding.emptyIcon.visibility = View.GONE
                fragment.binding.playerBar.visibility = View.VISIBLE

                // Here data is smart-cast to non-null through the isNullOrEmpty contract.
                fragment.recyclerAdapter.updateRecordings(
                    newList = data,
                    controls = fragment.requireContext()
                        .getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)
                        .let {
                            it.getString("USER_NAME", null) != null && it.getString("userEmail", null) != null
                        }
                )
            }
        }
    }
}
