/*
 * Background jobs for the trash screen, each an object of type suspend (CoroutineScope) -> Unit so
 * it can be handed straight to launch. Each reaches the screen only through TrashViewModel: its
 * player, its repository and its playbackPosition. DeleteMultipleItemsCoroutine removes the rows
 * first and then, per item, the amplitudes and the file. onPlaybackCompleted posts -223 on the
 * main thread, the same value ListUpdateHandler turns back into a play icon.
 */
package trash

import app.dao.RecordingDao
import entities.RecordingItem
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// The trash screen's background jobs, each a block for `launch` (a function of the scope is one
// with the scope as receiver).

/** Stops and frees the trash player. */
class ReleasePlayerCoroutine(private val viewModel: TrashViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.releasePlayer()
    }
}

/** Pauses the trash player ([TrashViewModel.pausePlaying]). */
class PausePlayingCoroutine(private val viewModel: TrashViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.pausePlaying()
    }
}

/** Deletes the chosen trashed recordings for good: their trash rows and their files. */
class DeleteMultipleItemsCoroutine(
    private val viewModel: TrashViewModel,
    private val items: ArrayList<RecordingItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // All the rows go in one DAO call before the loop, so if that call throws, no amplitudes
        // or files are touched.
        viewModel.repository.recordingDao.deleteTrashedItems(items)
        // As a single permanent delete does, the amplitudes and the file go with the row.
        items.forEach {
            viewModel.repository.deleteAmplitudes(it.id)
            // File.delete returns false instead of throwing when the file is already gone, and the
            // result is ignored, so a missing file does not stop the loop.
            File(it.filePath).delete()
        }
    }
}

/**
 * After the trash player reaches the end: as a pause does, tells the list (-223, the paused mark)
 * on the main thread, so the row shows its play icon again.
 */
suspend fun onPlaybackCompleted(viewModel: TrashViewModel) {
    // Waits 50 ms first; as a suspend call it does not block the thread it runs on.
    delay(50L)
    // The write is done on the main thread, because the list update it drives changes the
    // adapter's views.
    withContext(Dispatchers.Main) {
        viewModel.playbackPosition.value = -223
    }
}

/** The DAO's delete of one trashed row, under the name the trash view model calls. */
suspend fun RecordingDao.deleteTrashedById(id: String) = deleteTrashedRecording(id)
