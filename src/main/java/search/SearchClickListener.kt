/*
 * Resets the main screen's search through the activity's own helpers, then brings the player
 * fragment's sync state and resume flag back in line.
 */
package search

import android.view.View
import com.example.voicerecorder.screens.main.MainActivity

/**
 * The search bar's close button: empties the search, closes the bar and shows the whole list
 * again, as the back press does while a search is open.
 */
class SearchClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.clearSearch()
        activity.hidePlayerLayout()
        activity.playerFragment.refreshSyncState()
        activity.playerFragment.resumeFlag = false
    }
}
