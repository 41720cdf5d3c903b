/*
 * Gives typed access to the seven views of the name sheet: a message, a close icon, the name
 * input, its character count, the tag selector with its arrow, and the save button. bind() casts
 * the inflated root to LinearLayout and looks each view up by id, so every field is set once and
 * never reassigned.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `sheet_recording_name`, in the shape view binding generates: the name sheet
 * shown when saving or renaming a recording.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class RecordingNameBinding(
    private val rootView: LinearLayout,
    @JvmField val messageText: TextView,
    @JvmField val closeButton: ImageView,
    @JvmField val nameBox: EditText,
    @JvmField val charCount: TextView,
    @JvmField val tagSelector: TextView,
    @JvmField val arrowIcon: ImageView,
    @JvmField val saveButton: TextView,
) : ViewBinding {

    /**
     * Returns the root LinearLayout given at construction.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * Calls the three-argument inflate with a null parent and false, so the sheet is inflated
         * detached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RecordingNameBinding = inflate(inflater, null, false)

        /** Inflates `sheet_recording_name` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): RecordingNameBinding {
            // attachToRoot is always false here; when attachToParent is true the next line adds
            // the view, so it is attached only once. A null parent leaves it unattached either
            // way.
            val rootView = inflater.inflate(R.layout.sheet_recording_name, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `sheet_recording_name`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): RecordingNameBinding = RecordingNameBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.messageText, rootView),
            ViewLookup.requireChildViewById(R.id.closeButton, rootView),
            ViewLookup.requireChildViewById(R.id.nameBox, rootView),
            ViewLookup.requireChildViewById(R.id.charCount, rootView),
            ViewLookup.requireChildViewById(R.id.tagSelector, rootView),
            ViewLookup.requireChildViewById(R.id.arrowIcon, rootView),
            ViewLookup.requireChildViewById(R.id.saveButton, rootView),
        )
    }
}
