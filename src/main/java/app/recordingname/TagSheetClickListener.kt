/*
 * On tap, closes the sheet's dialog and popup, then shows a RenameDialog asking for a tag, given
 * the sheet's existing tag names and a NewTagCallback bound to this TextView.
 */
package app.recordingname

import android.view.View
import android.widget.TextView

import app.ui.dialogs.RenameDialog
import com.example.voicerecorder.R

class TagSheetClickListener(val owner: RecordingNameSheet, val textView: TextView) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.dialog.dismiss()
        owner.popup.dismiss()

        val message = textView.context.getString(R.string.enter_tag)

        val context = textView.context
        val callback = owner.NewTagCallback(textView)
        val tagNames = owner.tags
        RenameDialog(message, context, owner.inflater, callback, null, tagNames.map { it.name }.toTypedArray()).show()
    }
}
