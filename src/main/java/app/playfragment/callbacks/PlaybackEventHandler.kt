/*
 * Routes one callback by the fixed integer eventType: type 0 treats the value as a Long playback
 * event for a PlayFragment, and any other type treats it as a list of TagModel that replaces a
 * RecorderViewModel's tags. Playback events are ignored until the fragment's adapter exists.
 * Positive events are seek progress sent as a payload to the playing row. Three specific negative
 * values refresh the selection, mark playback paused after resetting isEnded, or flag the playing
 * recording as interrupted.
 */
package app.playfragment.callbacks

import android.util.Log
import app.recorder.viewmodel.RecorderViewModel
import com.example.voicerecorder.models.TagModel
import app.playfragment.callbacks.PlayFragment

/**
 * Each instance handles one kind of event because target and eventType are fixed at construction;
 * the casts in invoke throw ClassCastException if the value or target does not fit that eventType.
 */
class PlaybackEventHandler(
    private val target: Any,
    private val eventType: Int
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        when (eventType) {
            0 -> {
                val event = value as Long
                val playFragment = target as PlayFragment

                // Events may arrive before the adapter has been created
                val adapterReady = try {
                    // Reading a lateinit property before it is assigned throws, so this read alone
                    // works as the readiness probe.
                    playFragment.recyclerAdapter
                    true
                } catch (e: UninitializedPropertyAccessException) {
                    false
                }

                if (adapterReady) {
                    // Only positive values carry progress; zero and negative values skip this
                    // block.
                    if (event > 0) {
                        Log.d("PLAY_FRAGMENT", "UPDATE_SEEK_BAR")
                        val adapter = playFragment.recyclerAdapter
                        val progress = event.toInt()
                        val position = adapter.playingPosition
                        // The bounds check stops a stale playingPosition, such as -1 or an index
                        // past a shortened list, from notifying a row that does not exist.
                        if (position >= 0 && position < adapter.recordings.size) {
                            // Passing progress as the payload lets the adapter rebind only part of
                            // the row; for example, event 1500L notifies row playingPosition with
                            // payload 1500.
                            adapter.notifyItemChanged(adapter.playingPosition, progress)
                        }
                    }
                    // This when also runs for positive events, but only the negative branches
                    // below can match.
                    when (event.toInt()) {
                        -7234 -> playFragment.recyclerAdapter.updatePlaybackSelection()
                        -224 -> {
                            val viewModel = playFragment.viewModel
                            if (viewModel.isEnded) {
                                viewModel.isEnded = false
                            }
                            playFragment.recyclerAdapter.markPlaybackPaused()
                        }
                        -223 -> {
                            val adapter = playFragment.recyclerAdapter
                            val position = adapter.playingPosition
                            if (position >= 0 && position < adapter.recordings.size) {
                                // The flag is set before the notify call so that the rebind sees
                                // it.
                                adapter.recordings[adapter.playingPosition].isInterrupted = true
                                adapter.notifyItemChanged(adapter.playingPosition, -342)
                            }
                        }
                    }
                }
            }
            else -> {
                // Clearing before addAll means no earlier tags remain after the list is replaced.
                val tagList = value as List<TagModel>
                val viewModel = target as RecorderViewModel
                viewModel.tags.clear()
                viewModel.tags.addAll(tagList)
            }
        }
    }
}
