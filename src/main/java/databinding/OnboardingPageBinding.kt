/*
 * Holds one onboarding page's image, title and description, resolved once in bind. inflate builds
 * the tree detached, adds it to parent only when asked, and binds it. bind casts the root to
 * LinearLayout and looks up the three ids in the constructor's order, so the arguments must stay
 * in the order of the parameters.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `onboarding_page`, in the shape view binding generates: one onboarding page.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class OnboardingPageBinding(
    private val rootView: LinearLayout,
    @JvmField val image: ImageView,
    @JvmField val title: TextView,
    @JvmField val description: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): OnboardingPageBinding = inflate(inflater, null, false)

        /** Inflates `onboarding_page` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): OnboardingPageBinding {
            // With a parent, the root takes that parent's layout params while staying detached;
            // inflate still returns the root, which bind needs.
            val rootView = inflater.inflate(R.layout.onboarding_page, parent, false)
            // A null parent skips addView even when attachToParent is true.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `onboarding_page`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): OnboardingPageBinding = OnboardingPageBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.image, rootView),
            ViewLookup.requireChildViewById(R.id.title, rootView),
            ViewLookup.requireChildViewById(R.id.description, rootView),
        )
    }
}
