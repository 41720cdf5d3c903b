/*
 * Collects the views of the rename dialog: the input, an error text, close and confirm buttons, a
 * title, and the content layout. bind() casts the root to ConstraintLayout and passes it twice, so
 * rootLayout and getRoot() are the same view. Ids with underscores, such as error_text, are looked
 * up for the camelCase fields.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `rename`, in the shape view binding generates: the rename dialog.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class RenameBinding(
    private val rootView: ConstraintLayout,
    @JvmField val input: AppCompatEditText,
    @JvmField val errorText: TextView,
    @JvmField val closeButton: ImageView,
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val contentLayout: ConstraintLayout,
    @JvmField val confirmButton: TextView,
    @JvmField val titleText: TextView,
) : ViewBinding {

    /**
     * The same ConstraintLayout that rootLayout also holds.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        /**
         * No parent and no attaching, so the dialog view stands alone until a caller adds it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RenameBinding = inflate(inflater, null, false)

        /** Inflates `rename` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): RenameBinding {
            // The parent only shapes the root's layout parameters; with attachToParent true the
            // next line adds it, and a null parent means nothing is added.
            val rootView = inflater.inflate(R.layout.rename, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `rename`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): RenameBinding = RenameBinding(
            rootView as ConstraintLayout,
            ViewLookup.requireChildViewById(R.id.input, rootView),
            ViewLookup.requireChildViewById(R.id.error_text, rootView),
            ViewLookup.requireChildViewById(R.id.close_button, rootView),
            rootView as ConstraintLayout,
            ViewLookup.requireChildViewById(R.id.content_layout, rootView),
            ViewLookup.requireChildViewById(R.id.confirm_button, rootView),
            ViewLookup.requireChildViewById(R.id.title_text, rootView),
        )
    }
}
