/*
 * Holds the one text view of a speed chip next to its root. Both inflate overloads inflate the
 * layout and then call bind, which casts the root to FrameLayout and looks up speedText, so every
 * binding comes from the same constructor call.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `item_speed`, in the shape view binding generates: a playback speed chip.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class SpeedItemBinding(
    private val rootView: FrameLayout,
    @JvmField val speedText: TextView,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SpeedItemBinding = inflate(inflater, null, false)

        /** Inflates `item_speed` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): SpeedItemBinding {
            // The layout is always inflated unattached, and parent only lends its layout
            // parameters. Attaching is done by hand on the next line, so it happens only when
            // asked for.
            val rootView = inflater.inflate(R.layout.item_speed, parent, false)
            // With a null parent nothing is attached, even when attachToParent is true.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `item_speed`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): SpeedItemBinding = SpeedItemBinding(
            rootView as FrameLayout,
            ViewLookup.requireChildViewById(R.id.speedText, rootView),
        )
    }
}
