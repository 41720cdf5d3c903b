/*
 * Handles clicks from option sheets, chosen by kind. Kind 0 selects a row of SheetOptionsAdapter;
 * any other kind finishes the holder's activity and dismisses the sheet.
 */
package app.recordings

import android.view.View
import app.dialogs.ErrorDialog as LoadingSheetBuilder
import com.example.voicerecorder.screens.editor.EditorActivity

class SheetItemClickListener(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {

            0 -> {

                val adapter = first as SheetOptionsAdapter
                val holder = second as SheetOptionsAdapter.OptionViewHolder
                // Clicks within 200 ms of the last accepted one are dropped: after a click at
                // t=1000, a click at 1150 is ignored and one at 1250 is handled.
                if (System.currentTimeMillis() - adapter.lastClickTime > 200) {
                    val selectedPosition = holder.bindingAdapterPosition
                    adapter.selectedId = adapter.items[selectedPosition].id
                    adapter.onSelect(adapter.selectedId)
                    // Every row is rebound because the previously selected row must also lose its
                    // highlight.
                    adapter.notifyDataSetChanged()
                    adapter.lastClickTime = System.currentTimeMillis()
                }
            }

            else -> {

                val holder = first as EditorActivity.ActivityHolder
                val sheet = second as LoadingSheetBuilder
                holder.activity.finish()
                sheet.dialog.dismiss()
            }
        }
    }

}
