/*
 * Handles the outcome reported by an editor save job. A finished result with code 4, 5, 6 or 7
 * closes the loading sheet, stores a saved-file message, sets MainActivity.shouldOpenPlayer and
 * returns to MainActivity, finishing the editor. An error closes the sheet and shows an info
 * dialog with the result's message.
 */
package app.ui.listeners

import android.content.Context
import android.content.Intent
import app.analytics.showInfoDialog
import app.common.SaveResult
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.main.MainActivity

class SaveResultHandler(
    private val activity: EditorActivity
) : (SaveResult) -> Unit {
    override fun invoke(result: SaveResult) {
        when (result) {
            is SaveResult.SaveResultFinished -> {
                // Finished results with any other code take no action, so the editor stays open.
                if (result.code in listOf(4, 5, 6, 7)) {
                    if (activity.loadingSheet.isShowing) {
                        activity.loadingSheet.dismiss()
                    }
                    val msg = activity.getString(R.string.toast_file_saved)
                    val prefs =
                        activity.getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE)
                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    prefs.edit().putString("SHOW_SNACK_SP", msg).apply()
                    MainActivity.shouldOpenPlayer = true

                    if (activity.loadingSheet.isShowing) {
                        activity.loadingSheet.dismiss()
                    }

                    val intent = Intent(activity, MainActivity::class.java).apply {
                        // SINGLE_TOP reuses a MainActivity that is already at the top of the stack
                        // instead of creating a new one.
                        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                    activity.startActivity(intent)
                    activity.finish()
                }
            }

            is SaveResult.SaveResultError -> {
                activity.loadingSheet.dismiss()
                val title = activity.getString(R.string.recording_trim_failed)
                showInfoDialog(activity, title, result.message)
            }
        }
    }
}
