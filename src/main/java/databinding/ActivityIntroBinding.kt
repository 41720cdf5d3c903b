/*
 * Wraps the inflated `activity_intro` root so the intro activity can reach it as a ViewBinding.
 * inflate builds the view tree and hands it to bind. bind only casts the root to FrameLayout,
 * because the binding keeps no child view of this layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R

/**
 * View binding of `activity_intro`, in the shape view binding generates: the intro activity, whose
 * only child hosts the intro navigation graph.
 */
class ActivityIntroBinding(
    private val rootView: FrameLayout,
) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * The one-argument form passes a null parent, so the root gets no layout params from a
         * parent and is attached nowhere.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityIntroBinding = inflate(inflater, null, false)

        /** Inflates `activity_intro` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivityIntroBinding {
            val rootView = inflater.inflate(R.layout.activity_intro, parent, false)
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `activity_intro`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): ActivityIntroBinding = ActivityIntroBinding(
            rootView as FrameLayout,
        )
    }
}
