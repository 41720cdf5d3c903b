/*
 * Holds the recorder screen's views, looked up once in bind, and exposes a few of them again under
 * the names its callers use. inflate builds the tree without attaching it and adds it to the
 * parent only on request. bind then casts the root and looks up each id in constructor order.
 * PlaybackPosition keeps no state of its own: every property reads or writes the DynamicWaveForm
 * directly, so a fresh wrapper on each access still sees the same position and pause flag.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import com.example.voicerecorder.customviews.dynamicWave.DynamicWaveForm
import views.ViewLookup

/**
 * View binding of `activity_recorder`, in the shape view binding generates: the recorder screen.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class ActivityRecorderBinding(
    private val rootView: ConstraintLayout,
    @JvmField val cancelButton: ImageView,
    @JvmField val formatText: TextView,
    @JvmField val tutorialButton: ImageView,
    @JvmField val durationText: TextView,
    @JvmField val waveForm: DynamicWaveForm,
    @JvmField val flagsList: RecyclerView,
    @JvmField val discardButton: ImageView,
    @JvmField val playButton: ImageView,
    @JvmField val pauseAnimation: LottieAnimationView,
    @JvmField val resumeButton: ImageView,
    @JvmField val markButton: ImageView,
    @JvmField val saveButton: ImageView,
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    // The recorder screen's helpers name some views differently; each reads the field above.
    val waveform: DynamicWaveForm get() = waveForm
    /** The waveform in its role as the playback position of a paused recording. */
    val player: PlaybackPosition get() = PlaybackPosition(waveForm)

    /**
     * The playback position the waveform shows, under the property names the play button's
     * listener reads; [DynamicWaveForm] keeps them as functions.
     */
    class PlaybackPosition(private val waveForm: DynamicWaveForm) {
        // Each getter calls the waveform on every read, so the value is never cached and always
        // reflects the waveform's current state.
        val currentDurationForPlayer: Long get() = waveForm.getCurrentDurationForPlayer()
        val currentDuration: Long get() = waveForm.getCurrentDuration()
        val maxDuration: Long get() = waveForm.getMaxDuration()
        var currentIndex: Int
            get() = waveForm.currentIndex
            set(value) {
                // Writes go straight to the waveform, so a change made through one
                // PlaybackPosition is seen by every other wrapper and by the waveform itself.
                waveForm.currentIndex = value
            }
        var isPaused: Boolean
            get() = waveForm.isPaused
            set(value) {
                waveForm.isPaused = value
            }
    }
    /**
     * Returns the durationText field itself, so text set through timerText shows in the same view.
     */
    val timerText: TextView get() = durationText
    /** The play/pause control of the recording's playback, shown while paused. */
    val controlIcon: ImageView get() = playButton
    /**
     * Like controlIcon, this returns playButton itself, so a change of icon or visibility made
     * through either name shows on the one play button.
     */
    val statusView: ImageView get() = playButton

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityRecorderBinding = inflate(inflater, null, false)

        /** Inflates `activity_recorder` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivityRecorderBinding {
            // Inflating against parent with attachToRoot false lets the root take layout params
            // from parent while staying detached, so the next line alone decides whether it is
            // added.
            val rootView = inflater.inflate(R.layout.activity_recorder, parent, false)
            // When attachToParent is true but parent is null, the safe call skips addView and the
            // root is returned unattached.
            if (attachToParent) parent?.addView(rootView)
            return bind(rootView)
        }

        /** Binds an inflated `activity_recorder`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): ActivityRecorderBinding = ActivityRecorderBinding(
            rootView as ConstraintLayout,
            ViewLookup.requireChildViewById(R.id.cancelButton, rootView),
            ViewLookup.requireChildViewById(R.id.formatText, rootView),
            ViewLookup.requireChildViewById(R.id.tutorialButton, rootView),
            ViewLookup.requireChildViewById(R.id.durationText, rootView),
            ViewLookup.requireChildViewById(R.id.waveForm, rootView),
            ViewLookup.requireChildViewById(R.id.flagsList, rootView),
            ViewLookup.requireChildViewById(R.id.discardButton, rootView),
            ViewLookup.requireChildViewById(R.id.playButton, rootView),
            ViewLookup.requireChildViewById(R.id.pauseAnimation, rootView),
            ViewLookup.requireChildViewById(R.id.resumeButton, rootView),
            ViewLookup.requireChildViewById(R.id.markButton, rootView),
            ViewLookup.requireChildViewById(R.id.saveButton, rootView),
        )
    }
}
