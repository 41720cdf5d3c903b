/*
 * Mirrors each emitted recording list into the view model's recordingNames, replacing earlier
 * names with the new ones in list order.
 */
package app.mitenia

import com.example.voicerecorder.models.MyRecording

internal class RecordingsUpdater(
    private val viewModel: MiteNiaViewModel
) : (List<MyRecording>) -> Unit {
    override fun invoke(list: List<MyRecording>) {
        viewModel.recordingNames.run {
            clear()
            addAll(list.map { it.name })
        }
    }
}
