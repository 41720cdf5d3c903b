/*
 * Holds the onboarding pager, its three page dots and the skip and action buttons, resolved once
 * in bind. inflate builds the detached tree, adds it to parent on request and binds it. bind casts
 * the root to LinearLayout and looks up each id in constructor order. viewPager is a second name
 * for the same pager, not a second view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `fragment_intro`, in the shape view binding generates: the onboarding pages with
 * their dots and buttons.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class IntroBinding(
    private val rootView: LinearLayout,
    @JvmField val pager: ViewPager2,
    @JvmField val dot1: ImageView,
    @JvmField val dot2: ImageView,
    @JvmField val dot3: ImageView,
    @JvmField val skipButton: TextView,
    @JvmField val actionButton: TextView,
) : ViewBinding {

    /**
     * Narrows ViewBinding's View return to LinearLayout and returns the constructor's root.
     */
    override fun getRoot(): LinearLayout = rootView

    /** The pages, under the name the intro's next button uses. */
    val viewPager: ViewPager2 get() = pager

    /**
     * JvmStatic on each factory lets Java call them on IntroBinding itself rather than through
     * Companion.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): IntroBinding = inflate(inflater, null, false)

        /** Inflates `fragment_intro` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): IntroBinding {
            val rootView = inflater.inflate(R.layout.fragment_intro, parent, false)
            // Because of the safe call, a true attachToParent with a null parent attaches nothing
            // and still binds the root.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `fragment_intro`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): IntroBinding = IntroBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.pager, rootView),
            ViewLookup.requireChildViewById(R.id.dot1, rootView),
            ViewLookup.requireChildViewById(R.id.dot2, rootView),
            ViewLookup.requireChildViewById(R.id.dot3, rootView),
            ViewLookup.requireChildViewById(R.id.skipButton, rootView),
            ViewLookup.requireChildViewById(R.id.actionButton, rootView),
        )
    }
}
