/*
 * Holds the player screen's views, each looked up once when the binding is made, so the player
 * reaches them as fields. inflate creates the `activity_player` tree and hands its root to bind,
 * which casts it to ConstraintLayout and looks up every id beneath it in constructor order. The
 * toolbar is bound as a nested binding: the view with id `controls` becomes the root of a
 * PlayerControlsBinding, so its back, title and menu views are reached through controls.
 * scrollView and flagsList return the very objects held in waveScroll and flagsRecycler.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.example.voicerecorder.R
import com.example.voicerecorder.customviews.wavegraph.PlayerWaveForm
import views.ViewLookup

/**
 * View binding of `activity_player`, in the shape view binding generates: the player screen.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class PlayerBinding(
    private val rootView: ConstraintLayout,
    @JvmField val controls: PlayerControlsBinding,
    @JvmField val infoText: TextView,
    @JvmField val waveScroll: HorizontalScrollView,
    @JvmField val waveForm: PlayerWaveForm,
    @JvmField val timeText: TextView,
    @JvmField val flagsRecycler: RecyclerView,
    @JvmField val repeatButton: ImageView,
    @JvmField val rewindButton: ImageView,
    @JvmField val playButton: ImageView,
    @JvmField val skipButton: ImageView,
    @JvmField val renameButton: ImageView,
    @JvmField val shareButton: ImageView,
    @JvmField val speedText: TextView,
    @JvmField val editButton: ImageView,
    @JvmField val moreButton: ImageView,
) : ViewBinding {

    /** The waveform's scroll view under the name the player's scroll listeners use. */
    val scrollView: HorizontalScrollView get() = waveScroll

    /** The flag list under the name the player's data loading uses. */
    val flagsList: RecyclerView get() = flagsRecycler

    /**
     * Returns the same ConstraintLayout object bind received; the fields hold its descendants.
     */
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): PlayerBinding = inflate(inflater, null, false)

        /** Inflates `activity_player` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): PlayerBinding {
            // The parent only supplies layout params here, because attachToRoot is false; whether
            // to attach is decided on the next line.
            val rootView = inflater.inflate(R.layout.activity_player, parent, false)
            // With a null parent the view stays detached whatever attachToParent says, and the
            // caller must place getRoot() itself.
            if (attachToParent) parent?.addView(rootView)
            // Binding comes after attaching, so a failed lookup in bind throws with the view
            // already added to parent.
            return bind(rootView)
        }

        /** Binds an inflated `activity_player`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): PlayerBinding = PlayerBinding(
            rootView as ConstraintLayout,
            PlayerControlsBinding.bind(ViewLookup.requireChildViewById(R.id.controls, rootView)),
            ViewLookup.requireChildViewById(R.id.infoText, rootView),
            ViewLookup.requireChildViewById(R.id.waveScroll, rootView),
            ViewLookup.requireChildViewById(R.id.waveForm, rootView),
            ViewLookup.requireChildViewById(R.id.timeText, rootView),
            ViewLookup.requireChildViewById(R.id.flagsRecycler, rootView),
            ViewLookup.requireChildViewById(R.id.repeatButton, rootView),
            ViewLookup.requireChildViewById(R.id.rewindButton, rootView),
            ViewLookup.requireChildViewById(R.id.playButton, rootView),
            ViewLookup.requireChildViewById(R.id.skipButton, rootView),
            ViewLookup.requireChildViewById(R.id.renameButton, rootView),
            ViewLookup.requireChildViewById(R.id.shareButton, rootView),
            ViewLookup.requireChildViewById(R.id.speedText, rootView),
            ViewLookup.requireChildViewById(R.id.editButton, rootView),
            ViewLookup.requireChildViewById(R.id.moreButton, rootView),
        )
    }
}
