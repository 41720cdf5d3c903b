/*
 * Holds the main screen's views, resolved once in bind, and exposes several of them again under
 * the names the recordings tab and search listeners use. inflate builds the detached tree, may add
 * it to parent, and hands it to bind. bind casts the root to ConstraintLayout, looks up each id in
 * constructor order, and binds the included bottom tabs through BottomTabsBinding from the view
 * under `layoutTabs`. titleLayout likewise comes from `layoutTitle`, so field names and ids do not
 * always match.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `activity_main`, in the shape view binding generates: the main screen.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class MainBinding(
    private val rootView: ConstraintLayout,
    @JvmField val topBar: RelativeLayout,
    @JvmField val optionsButton: ImageView,
    @JvmField val filterButton: ImageView,
    @JvmField val bottomTabs: BottomTabsBinding,
    @JvmField val titleLayout: LinearLayout,
    @JvmField val viewPager: ViewPager2,
    @JvmField val settingsButton: ImageView,
    @JvmField val premiumButton: LottieAnimationView,
    @JvmField val selectionLayout: RelativeLayout,
    @JvmField val closeSelectionButton: ImageView,
    @JvmField val selectionCountText: TextView,
    @JvmField val searchEt: EditText,
    @JvmField val searchActionButton: ImageView,
    @JvmField val editorButton: ImageView,
    @JvmField val searchLayout: RelativeLayout,
    @JvmField val playPauseButton: ImageView,
    @JvmField val shareButton: ImageView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    // The same views under the names the recordings tab and the search listeners use.
    val selectedCountText: TextView get() = selectionCountText
    /**
     * The aliases here are getters over the constructor's fields, so each returns the same view
     * object as its field and no lookup happens on access.
     */
    val defaultToolbar: RelativeLayout get() = topBar
    val selectionToolbar: RelativeLayout get() = selectionLayout
    val searchInput: EditText get() = searchEt
    /**
     * selectedCountText and selectionText both return selectionCountText, so text set through
     * either name replaces the other's.
     */
    val selectionText: TextView get() = selectionCountText
    /**
     * selectIcon returns playPauseButton itself, so changing its image through this name changes
     * the view playPauseButton refers to.
     */
    val selectIcon: ImageView get() = playPauseButton

    companion object {
        /**
         * JvmStatic makes this callable from Java as MainBinding.inflate; with no parent the root
         * has no parent layout params.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MainBinding = inflate(inflater, null, false)

        /** Inflates `activity_main` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): MainBinding {
            // attachToRoot is false, so the root gets layout params from parent, yet inflate
            // returns the root itself for bind to cast.
            val rootView = inflater.inflate(R.layout.activity_main, parent, false)
            // A null parent makes the safe call skip addView even when attachToParent is true.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `activity_main`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): MainBinding = MainBinding(
            rootView as ConstraintLayout,
            ViewLookup.requireChildViewById(R.id.topBar, rootView),
            ViewLookup.requireChildViewById(R.id.optionsButton, rootView),
            ViewLookup.requireChildViewById(R.id.filterButton, rootView),
            BottomTabsBinding.bind(ViewLookup.requireChildViewById(R.id.layoutTabs, rootView)),
            ViewLookup.requireChildViewById(R.id.layoutTitle, rootView),
            ViewLookup.requireChildViewById(R.id.viewPager, rootView),
            ViewLookup.requireChildViewById(R.id.settingsButton, rootView),
            ViewLookup.requireChildViewById(R.id.premiumButton, rootView),
            ViewLookup.requireChildViewById(R.id.selectionLayout, rootView),
            ViewLookup.requireChildViewById(R.id.closeSelectionButton, rootView),
            ViewLookup.requireChildViewById(R.id.selectionCountText, rootView),
            ViewLookup.requireChildViewById(R.id.searchEt, rootView),
            ViewLookup.requireChildViewById(R.id.searchActionButton, rootView),
            ViewLookup.requireChildViewById(R.id.editorButton, rootView),
            ViewLookup.requireChildViewById(R.id.searchLayout, rootView),
            ViewLookup.requireChildViewById(R.id.playPauseButton, rootView),
            ViewLookup.requireChildViewById(R.id.shareButton, rootView),
        )
    }
}
