/*
 * Receives a loaded list of amplitude samples for the editor. A non-empty list replaces the
 * waveform's samples and widens the waveform to the screen width, while an empty list opens an
 * error dialog instead. The loading sheet is dismissed in both cases.
 */
package app.ui.listeners

import android.view.ViewGroup
import app.dialogs.ErrorDialog
import entities.AmplitudeSample
import com.example.voicerecorder.screens.editor.EditorActivity

class EditorSegmentsListener(private val activity: EditorActivity) : Function1<ArrayList<AmplitudeSample>, Unit> {
    override fun invoke(newAmplitudes: ArrayList<AmplitudeSample>) {
        if (newAmplitudes.isNotEmpty()) {
            val waveForm = activity.binding.waveForm
            waveForm.amplitudes.clear()
            waveForm.amplitudes.addAll(newAmplitudes)

            val screenWidthPx = activity.resources.displayMetrics.widthPixels
            val layoutParams = waveForm.layoutParams
            layoutParams.width = screenWidthPx
            // Assigning layoutParams back to the view is what makes it lay itself out again with
            // the new width.
            waveForm.layoutParams = layoutParams
        } else {
            ErrorDialog(activity, activity.layoutInflater, EditorActivity.ErrorDialogCallback(activity))
                .dialog.apply {
                    window?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    show()
                }
        }
        activity.loadingSheet.dismiss()
    }
}
