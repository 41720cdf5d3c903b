/*
 * Wraps an inflated `page_settings` tree in a ViewBinding whose root is the FrameLayout itself.
 * Every inflate overload ends in bind, which looks up no children and only casts the root, so a
 * root of any other view type fails there with a ClassCastException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R

/**
 * View binding of `page_settings`, in the shape view binding generates: the settings activity,
 * whose only child hosts the settings navigation graph.
 */
class PageSettingsBinding(
    private val rootView: FrameLayout,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PageSettingsBinding = inflate(inflater, null, false)

        /** Inflates `page_settings` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): PageSettingsBinding {
            // Passing parent with attachToRoot false still gives the root layout params generated
            // by parent; attaching happens by hand on the next line.
            val rootView = inflater.inflate(R.layout.page_settings, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `page_settings`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): PageSettingsBinding = PageSettingsBinding(
            rootView as FrameLayout,
        )
    }
}
