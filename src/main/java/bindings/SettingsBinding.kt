/*
 * Holds the settings page's root and three child views, each looked up once in bind. Every inflate
 * path inflates without attaching, adds the view itself when asked, and then binds, so every path
 * ends in bind's id checks.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `fragment_settings`, in the shape view binding generates: the settings page; its
 * back button is `actionButton`.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class SettingsBinding(
    private val rootView: ConstraintLayout,
    @JvmField val actionButton: ImageView,
    @JvmField val themeButton: ImageView,
    @JvmField val recyclerView: RecyclerView,
) : ViewBinding {

    /**
     * Returns the layout's root, typed as the ConstraintLayout that bind cast it to.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SettingsBinding = inflate(inflater, null, false)

        /** Inflates `fragment_settings` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): SettingsBinding {
            // Inflating with attach false returns the inflated root rather than parent, which bind
            // needs. The parent still supplies the layout params.
            val rootView = inflater.inflate(R.layout.fragment_settings, parent, false)
            // With a null parent, attachToParent has no effect.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `fragment_settings`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): SettingsBinding = SettingsBinding(
            rootView as ConstraintLayout,
            ViewLookup.requireChildViewById(R.id.backButton, rootView),
            ViewLookup.requireChildViewById(R.id.themeButton, rootView),
            ViewLookup.requireChildViewById(R.id.recyclerView, rootView),
        )
    }
}
