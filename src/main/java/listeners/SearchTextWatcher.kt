/*
 * Re-filters the main activity's recordings on every change to the search text. The before and
 * after callbacks do nothing.
 */
package listeners

import android.text.Editable
import android.text.TextWatcher
import com.example.voicerecorder.screens.main.MainActivity

class SearchTextWatcher(
    private val activity: MainActivity
) : TextWatcher{
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        activity.run {
            // The query is read from binding.searchInput rather than from sequence, so it is
            // always that field's current text.
            val query: String = binding.searchInput.text.toString()
            playerFragment.filterRecordings(query)
        }
    }

    override fun afterTextChanged(editable: Editable?) {

    }

}
