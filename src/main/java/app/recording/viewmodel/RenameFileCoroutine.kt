/*
 * Passes a recording's new name and path to the repository's renameRecording.
 */
package app.recording.viewmodel

suspend fun renameFileCoroutine(
    viewModel: RecordingViewModel,
    id: String,
    newName: String,
    newPath: String
) {
    viewModel.repository.renameRecording(id, newName, newPath)
}
