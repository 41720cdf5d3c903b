/*
 * Replaces the view model's recordingNames with the names from the latest recordings list, keeping
 * list order.
 */
package playback

import com.example.voicerecorder.models.MyRecording

class RecordingNamesUpdater(private val viewModel : AudioPlayViewModel ) : (List<MyRecording>) -> Unit{
    override fun invoke(items: List<MyRecording>) {
        viewModel.recordingNames = items.map { it.name }.toTypedArray()
    }
}
