/*
 * Routes a click to one of three actions chosen by type, casting the untyped host to the class
 * that action needs. Type 0 puts a flag on the player's wave form at the current bar, then adds it
 * to the flag list and the view model's entries. Type 1 finishes the settings screen's activity.
 * Any other type calls l on the host. Types 0 and 1 share the ClickGuard lock, so taps are ignored
 * while it is held.
 */
package listeners2

import android.os.Handler
import android.os.Looper
import android.view.View
import app.utils.ClickGuard
import app.recording.ClickGateResetTask
import app.recordings.ValidatorHelper
import com.example.voicerecorder.models.FlagModel
import com.example.voicerecorder.screens.player.PlayerActivity
import com.example.voicerecorder.screens.u1e63ettings.settings_main
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity

class ActionClickListener(
    private val host: Any,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                // The cast throws ClassCastException if a type-0 listener was built with any other
                // host, and the same holds for each branch.
                val activity = host as PlayerActivity

                // Taps are dropped while ClickGuard.locked is set. The lock is taken here,
                // and a delayed task is posted for 500 ms.
                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    ValidatorHelper.postDelayedClick(Handler(Looper.getMainLooper()), 500L)

                    val waveForm = activity.binding.waveForm
                    var flagModel: FlagModel?
                    try {
                        val position = waveForm.position
                        // a new flag is refused when another one lies within five bars
                        var canFlag = true
                        // The window runs from position - 5 up to position + 4, because until
                        // excludes the end. For position 2 it checks bars 0 to 6, since the bounds
                        // test skips the negative indices.
                        for (i in position - 5 until position + 5) {
                            if (i >= 0 && i <= waveForm.bars.lastIndex && waveForm.bars[i].isFlag) {
                                canFlag = false
                            }
                        }
                        if (canFlag) {
                            // This index is not bounds-checked, so a position outside bars throws,
                            // and the catch leaves flagModel null so nothing is added.
                            waveForm.bars[waveForm.position].isFlag = true
                            val flagPosition = waveForm.position
                            flagModel = FlagModel(flagPosition, waveForm.bars[flagPosition].time, "")
                        } else {
                            flagModel = null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        flagModel = null
                    }

                    if (flagModel != null) {
                        activity.flagsRecycler.addFlag(flagModel)

                        val viewModel = activity.viewModel
                        val entries = viewModel.entries
                        val index = flagModel.index
                        entries[index].isFlagged = true
                        viewModel.entriesById[index] = entries[index]

                        // Set only after a flag was added, so a refused or failed flag leaves
                        // needsAmpUpdate as it was.
                        activity.needsAmpUpdate = true
                    }
                }
            }

            1 -> {
                val settings = host as settings_main

                if (!ClickGuard.locked) {
                    ClickGuard.locked = true
                    Handler(Looper.getMainLooper()).postDelayed(ClickGateResetTask(), 500)

                    settings.requireActivity().finish()
                }
            }

            else -> {
                val a = host as StartLikeProActivity
                a.l()
            }
        }

    }
}
