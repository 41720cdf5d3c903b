/*
 * Builds a plain Dialog in code from three parts: a titled column, a list of the two save options
 * backed by SheetOptionsAdapter, and a confirm button. The button's ChoiceClickListener gets kind
 * 1, this dialog and the callbacks. The class never shows the dialog itself.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.models.SheetOption
import app.recordingname.ChoiceClickListener
import app.recordings.SheetOptionsAdapter
import com.example.voicerecorder.R

/**
 * Asks how to save an edited or continued recording, titled with its [name]: as a copy beside
 * the original (option 0) or over it (option 1). The save button hands the picked option to
 * [callbacks] and closes the dialog.
 */
class SaveOptionsDialog(
    val context: Context,
    val inflater: LayoutInflater,
    val callbacks: SaveCallbacks,
    val name: String
) {
    /**
     * The two ways to save. The screens override them under the names they use, so each call
     * passes on to the next name until one is overridden.
     */
    interface SaveCallbacks {
        /** Save as a new recording, keeping the original. */
        fun save() = onSaveAsCopy()

        fun onSaveAsCopy() = saveRecording()

        fun saveRecording() {}

        /** Write the changes over the original, which is gone afterwards. */
        fun delete() = onSaveChanges()

        /**
         * Reached from delete and forwards to saveWithTracking, so an override of any of the three
         * handles the overwrite.
         */
        fun onSaveChanges() = saveWithTracking()

        fun saveWithTracking() {}
    }

    val dialog: Dialog = Dialog(context)
    val adapter = SheetOptionsAdapter(
        arrayListOf(SheetOption(0, -1, "Save as copy"), SheetOption(1, -1, "Save changes")),
        0
    )

    init {
        val content = titledColumn(context, name)
        content.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            // The name is qualified because inside apply the bare name adapter is the
            // RecyclerView's own property. Assigning that property to itself would leave the list
            // empty.
            adapter = this@SaveOptionsDialog.adapter
        })
        content.addView(Button(context).apply {
            text = context.getString(R.string.confirm)
            // Inside apply, this is the Button, so the dialog is passed with a qualified this.
            setOnClickListener(ChoiceClickListener(1, this@SaveOptionsDialog, callbacks))
        })
        dialog.setContentView(content)
    }
}
