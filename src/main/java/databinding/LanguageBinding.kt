/*
 * Holds the language screen's back button, animation and language list, resolved once in bind.
 * inflate builds the tree detached, adds it to parent only on request, and hands the root to bind.
 * bind casts the root to LinearLayout and looks up each id in constructor order, and it can also
 * take a root inflated elsewhere.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `fragment_language`, in the shape view binding generates: the language choice.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class LanguageBinding(
    private val rootView: LinearLayout,
    @JvmField val backButton: ImageView,
    @JvmField val animationView: LottieAnimationView,
    @JvmField val languageList: RecyclerView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * A null parent here means the root has no layout params from a parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LanguageBinding = inflate(inflater, null, false)

        /** Inflates `fragment_language` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): LanguageBinding {
            // Passing parent with attachToRoot false gives the root parent-derived layout params
            // while keeping the return value the root itself, which bind casts.
            val rootView = inflater.inflate(R.layout.fragment_language, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `fragment_language`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): LanguageBinding = LanguageBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.backButton, rootView),
            ViewLookup.requireChildViewById(R.id.animationView, rootView),
            ViewLookup.requireChildViewById(R.id.languageList, rootView),
        )
    }
}
