/*
 * Dispatches a click, by the kind given at construction, to one of five actions. These are the
 * move action of a row options menu, a call into N_2, stepping the editor's right trim handle one
 * bar earlier, advancing the intro pager or leaving it for the language screen, and switching the
 * main screen to its first tab. The intro branch passes a PARENT argument of INTRO_ACTIVITY. The
 * language screen's confirm click in PlayerClickListener reads that argument to decide whether to
 * open MainActivity.
 */
package app.dialogs2

import android.view.View
import app.analytics.logEvent
import app.bundles.AnalyticsBundles
import waveform.WaveFormEdit
import waveform.WaveFormMarker
import app.navigation.NavigationHelper
import com.example.voicerecorder.R
import com.example.voicerecorder.customviews.trimmer.WaveFormView
import com.example.voicerecorder.screens.editor.EditorActivity
import com.example.voicerecorder.screens.intro.IntroFragment
import com.example.voicerecorder.screens.main.MainActivity
import com.vungle.ads.N_2

class IntroClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val optionsMenu = target as RowOptionsMenu
                optionsMenu.actions.onMove()
                optionsMenu.dialog.dismiss()
            }

            1 -> {
                N_2.c(target as N_2, view)
            }

            2 -> {
                // Step the right trim handle one bar to the left, keeping a gap to the left handle
                val editorActivity = target as EditorActivity


                val waveForm: WaveFormView = editorActivity.binding.waveForm
                val right: WaveFormMarker = waveForm.rightHandle
                val currentRightIndex: Int = right.index
                val newRightIndex: Int = currentRightIndex - 1
                val left: WaveFormMarker = waveForm.leftHandle
                val leftIndex: Int = left.index
                // After the move the right handle must stay at least two bars past the left one.
                // With the left handle on bar 3, the right handle can step down to bar 5; a click
                // at bar 5 gives 4, which is not above 4, so nothing happens.
                if (newRightIndex > leftIndex + 1) {
                    // Both handles are copied before the move so that an undo restores them as a
                    // pair.
                    val edit = WaveFormEdit(
                        WaveFormMarker().apply {
                            x = left.x
                            index = leftIndex
                        },
                        WaveFormMarker().apply {
                            x = right.x
                            index = right.index
                        }
                    )
                    waveForm.history.undoStack.push(edit)
                    waveForm.listener?.onUndoEnabled()

                    right.index = newRightIndex
                    val bounds = waveForm.bars[newRightIndex].rect
                    // x is the horizontal middle of the new bar's rectangle, computed after the
                    // index has been updated.
                    right.x = (bounds.left + bounds.right) / 2

                    waveForm.invalidate()
                    waveForm.listener?.onEndChanged(waveForm.amplitudes[newRightIndex].duration)
                }

            }

            3->{
                val introFragment = target as IntroFragment
                val viewpager = introFragment.binding.viewPager
                val currentItem = viewpager.currentItem
                // Item index 2 ends the intro and opens the language screen instead of paging
                // further. Every earlier page just moves one item forward.
                if (currentItem == 2) {
                    NavigationHelper.findNavController(introFragment).navigate(
                        R.id.navigation_language, AnalyticsBundles.createBundle("PARENT", "INTRO_ACTIVITY")
                    )
                    com.zipoapps.premiumhelper.e_2.C.a().h.o(true, "intro_complete")


                        logEvent(
                            introFragment.requireContext(),
                            "Onboarding_Screen_GetStarted",
                            "Onboarding_Screen_GetStarted clicked"
                        )

                } else {
                    val nextIndex = currentItem + 1
                    viewpager.currentItem = nextIndex
                }
            }

            else ->{
                val mainActivity = target as MainActivity
                // The tab colours are updated and the tab is selected, both for tab 0.
                mainActivity.updateTabColors(0)
                mainActivity.selectTab(0)
            }

        }
    }
}
