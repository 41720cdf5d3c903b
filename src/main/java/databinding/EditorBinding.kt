/*
 * Holds the editor screen's views, found once in bind, and offers some of them again under other
 * names for the editor's listeners. inflate builds the detached tree and may add it to parent.
 * bind casts the root, looks up each id in constructor order and binds the included tabs through
 * EditorTabsBinding. Some fields are looked up by ids that differ from their names, such as
 * shareButton from `editorShareButton` and tabs from `layoutTabs`, so renaming a field does not
 * change which view it finds.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import com.example.voicerecorder.customviews.trimmer.WaveFormView
import views.ViewLookup

/**
 * View binding of `activity_editor`, in the shape view binding generates: the editor screen.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class EditorBinding(
    private val rootView: ConstraintLayout,
    @JvmField val backButton: ImageView,
    @JvmField val shareButton: AppCompatImageView,
    @JvmField val helpButton: AppCompatImageView,
    @JvmField val toolButton: AppCompatImageView,
    @JvmField val selectButton: AppCompatImageView,
    @JvmField val tabs: EditorTabsBinding,
    @JvmField val toggleButton: ImageView,
    @JvmField val playButton: ImageView,
    @JvmField val moreButton: ImageView,
    @JvmField val redoButton: AppCompatImageView,
    @JvmField val speedList: RecyclerView,
    @JvmField val actionButton: ImageView,
    @JvmField val titleText: TextView,
    @JvmField val startTimeText: TextView,
    @JvmField val endTimeText: TextView,
    @JvmField val undoButton: AppCompatImageView,
    @JvmField val waveForm: WaveFormView,
    @JvmField val zoomInButton: AppCompatImageView,
    @JvmField val zoomOutButton: AppCompatImageView,
) : ViewBinding {

    /**
     * Returns the ConstraintLayout given to the constructor, narrowing ViewBinding's View return
     * type so callers need no cast.
     */
    override fun getRoot(): ConstraintLayout = rootView

    /** The waveform under the name the editor's save and reset listeners use. */
    val waveform: WaveFormView get() = waveForm

    /** The play button under the name the playback-reset listener uses. */
    val iconView: ImageView get() = playButton

    /** The play button under the name the save and jump listeners use. */
    val playPauseButton: ImageView get() = playButton

    /**
     * Both inflate overloads end in bind, so all views are resolved together when the binding is
     * made and a later read of a field does no lookup.
     */
    companion object {
        /**
         * The one-argument form inflates with no parent, so the root carries no layout params from
         * one.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): EditorBinding = inflate(inflater, null, false)

        /** Inflates `activity_editor` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): EditorBinding {
            // Passing parent with attachToRoot false gives the root parent-derived layout params
            // without attaching it; attaching is left to the next line.
            val rootView = inflater.inflate(R.layout.activity_editor, parent, false)
            // With attachToParent true and a null parent the safe call does nothing, so the
            // returned root stays detached.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `activity_editor`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): EditorBinding = EditorBinding(
            rootView as ConstraintLayout,
            ViewLookup.requireChildViewById(R.id.backButton, rootView),
            ViewLookup.requireChildViewById(R.id.editorShareButton, rootView),
            ViewLookup.requireChildViewById(R.id.helpButton, rootView),
            ViewLookup.requireChildViewById(R.id.toolButton, rootView),
            ViewLookup.requireChildViewById(R.id.selectButton, rootView),
            EditorTabsBinding.bind(ViewLookup.requireChildViewById(R.id.layoutTabs, rootView)),
            ViewLookup.requireChildViewById(R.id.toggleButton, rootView),
            ViewLookup.requireChildViewById(R.id.playButton, rootView),
            ViewLookup.requireChildViewById(R.id.moreButton, rootView),
            ViewLookup.requireChildViewById(R.id.redoButton, rootView),
            ViewLookup.requireChildViewById(R.id.speedList, rootView),
            ViewLookup.requireChildViewById(R.id.actionButton, rootView),
            ViewLookup.requireChildViewById(R.id.titleText, rootView),
            ViewLookup.requireChildViewById(R.id.startTimeText, rootView),
            ViewLookup.requireChildViewById(R.id.endTimeText, rootView),
            ViewLookup.requireChildViewById(R.id.undoButton, rootView),
            ViewLookup.requireChildViewById(R.id.waveForm, rootView),
            ViewLookup.requireChildViewById(R.id.zoomInButton, rootView),
            ViewLookup.requireChildViewById(R.id.zoomOutButton, rootView),
        )
    }
}
