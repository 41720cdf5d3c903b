/*
 * Adapts one class to several callback interfaces and casts target to suit each callback. Keyboard
 * visibility repositions a RenameDialog's content, and accept encodes cues into a SampleExtractor.
 * commitContent turns IME content into a payload for an AppCompatEditText, invoke notifies
 * listeners in a ListenerGroup, and then chains a ConfigStore's two cache tasks. Only invoke reads
 * id, and the other callbacks rely on target alone, so each instance must be registered only for
 * the callback its target suits.
 */
package app.ui.dialogs

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ContentInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.media3.common.C
import com.example.voicerecorder.R
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import config.CombinedTaskContinuation
import config.ConfigStore
import contentview.ContentPayload
import contentview.ViewContentHelper
import engine.PlayerStateHolder
import events.ListenerGroup
import events.ValueConsumer
import inputcontent.InputContent
import playback.PlaybackEvent
import playback.PlaybackListener
import samples.CueEncoder
import samples.SampleExtractor
import samples.TimedCues
import softinput.KeyboardVisibilityListener
import tracking.EventTracker

// One adapter for several callbacks; id selects the branch where a callback has more than one
class CallbackAdapter(
    val target: Any,
    val id: Int
) : KeyboardVisibilityListener,
    ValueConsumer<Any?>,
    SuccessContinuation<Any?, Any?>,
    ListenerGroup.Event<Any?> {

    /**
     * The context is not kept; the event becomes target with id 5, which invoke sends to its
     * EventTracker branch.
     */
    constructor(
        context: EventTracker.EventContext,
        event: PlaybackEvent
    ) : this(event, 5)

    override fun onVisibilityChanged(isOpen: Boolean) {
        val binding = (target as RenameDialog).binding
        // Each branch first clones the root's current constraints, so only content_layout's
        // vertical anchoring changes. Opening the keyboard drops its top constraint, and closing
        // it centers the content vertically in the root again.
        if (isOpen) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.rootLayout)
            constraintSet.clear(R.id.content_layout, ConstraintSet.TOP)
            constraintSet.applyTo(binding.rootLayout)
        } else {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.rootLayout)
            val contentId = binding.contentLayout.id
            val rootLayout = binding.rootLayout
            constraintSet.centerVertically(contentId, rootLayout.id)
            constraintSet.applyTo(rootLayout)
        }
    }

    override fun accept(value: Any?) {
        val cues = value as TimedCues
        val extractor = target as SampleExtractor
        val startTime = cues.startTime
        val data = CueEncoder.encode(cues.cues, cues.duration)
        val sample = SampleExtractor.Sample(data, startTime)
        // Every sample is kept in samples but written only when no seek time is set or the cues
        // start at or after it. With seekTime 5000, cues starting at 4000 are kept but not
        // written, while cues at 6000 are both kept and written.
        extractor.samples.add(sample)
        val seekTime = extractor.seekTime
        // C.TIME_UNSET marks an unset seek time
        if (seekTime == C.TIME_UNSET || cues.startTime >= seekTime) {
            extractor.writeSample(sample)
        }
    }

    fun commitContent(content: InputContent, flags: Int, opts: Bundle?): Boolean {
        val sdk = Build.VERSION.SDK_INT
        var extras = opts
        // Only on API 25+ with the read permission flag set. A failed permission request returns
        // false, and the content info goes into a copy so the caller's opts Bundle is never
        // modified.
        if (sdk >= Build.VERSION_CODES.N_MR1 &&
            (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
        ) {
            try {
                content.impl.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val info = content.impl.getInputContentInfo() as Parcelable
            extras = if (opts == null) Bundle() else Bundle(opts)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        val impl = content.impl
        val clip = ClipData(impl.description, ClipData.Item(impl.contentUri()))
        val builder: ContentPayload.Builder
        // API 31+ uses the platform builder. Both paths pass the input method as the source.
        if (sdk >= Build.VERSION_CODES.S) {
            builder = ContentPayload.PlatformBuilder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        } else {
            val compatBuilder = ContentPayload.CompatBuilder()
            builder = compatBuilder
            compatBuilder.clip = clip
            compatBuilder.source = ContentInfoCompat.SOURCE_INPUT_METHOD
        }
        builder.setLinkUri(impl.linkUri())
        builder.setExtras(extras)
        val payload = builder.build()
        // Returns true only when receiveContent returns null for this payload.
        return ViewContentHelper.receiveContent(target as AppCompatEditText, payload) == null
    }

    override fun invoke(listener: Any?) {
        when (id) {
            // Id 4 pushes the holder's current state value to each PlaybackListener. Any other id,
            // including 5 from the secondary constructor, forwards the PlaybackEvent target to an
            // EventTracker.
            4 -> (listener as PlaybackListener).onStateUpdate((target as PlayerStateHolder).state.value)
            else -> {
                val tracker = listener as EventTracker
                val event = target as PlaybackEvent
                tracker.onEvent(event)
            }
        }
    }

    /**
     * The incoming result is ignored. Tasks.whenAllComplete finishes once both cache reads finish,
     * whether they succeed or fail, so CombinedTaskContinuation runs on the store's executor with
     * both original tasks to inspect.
     */
    override fun then(result: Any?): Task<Any?> {
        val store = target as ConfigStore
        val tasks = arrayOf(store.firstCache.get(), store.secondCache.get())
        val firstTask = tasks[0]
        val secondTask = tasks[1]

        return Tasks.whenAllComplete(
            *tasks
        ).continueWithTask(
            store.executor,
            CombinedTaskContinuation(
                store,
                firstTask,
                secondTask
            )
        )
    }
}
