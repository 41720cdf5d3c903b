/*
 * Holds the three views of the player's toolbar under a LinearLayout root. PlayerBinding.bind
 * makes one from the included `controls` view, and the inflate overloads make one from a newly
 * inflated `player_controls`. Both paths end in bind, which casts the root and looks up the back
 * button, title and menu button by id.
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
 * View binding of `player_controls`, in the shape view binding generates: the player's toolbar,
 * included in `activity_player` as `controls`.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class PlayerControlsBinding(
    private val rootView: LinearLayout,
    @JvmField val backButton: ImageView,
    @JvmField val titleText: TextView,
    @JvmField val menuButton: ImageView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PlayerControlsBinding = inflate(inflater, null, false)

        /** Inflates `player_controls` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): PlayerControlsBinding {
            // parent only supplies layout params, since attachToRoot is false; attaching is left
            // to the next line.
            val rootView = inflater.inflate(R.layout.player_controls, parent, false)
            // A null parent leaves the toolbar detached even when attachToParent is true.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `player_controls`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): PlayerControlsBinding = PlayerControlsBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.backButton, rootView),
            ViewLookup.requireChildViewById(R.id.titleText, rootView),
            ViewLookup.requireChildViewById(R.id.menuButton, rootView),
        )
    }
}
