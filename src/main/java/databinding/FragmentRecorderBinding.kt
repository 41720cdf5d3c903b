/*
 * Holds the record tab's animation and status text, resolved once in bind. inflate builds the tree
 * without attaching it, adds it to parent only on request, then bind casts the root to
 * LinearLayout and looks up both ids. A root of another type throws ClassCastException at that
 * cast.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `fragment_recorder`, in the shape view binding generates: the record tab.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class FragmentRecorderBinding(
    private val rootView: LinearLayout,
    @JvmField val animationView: LottieAnimationView,
    @JvmField val statusText: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentRecorderBinding = inflate(inflater, null, false)

        /** Inflates `fragment_recorder` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): FragmentRecorderBinding {
            // attachToRoot is false even when a parent is given, so the root gets layout params
            // from parent but inflate still returns the root itself, which bind needs to cast.
            val rootView = inflater.inflate(R.layout.fragment_recorder, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `fragment_recorder`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): FragmentRecorderBinding = FragmentRecorderBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.animationView, rootView),
            ViewLookup.requireChildViewById(R.id.statusText, rootView),
        )
    }
}
