/*
 * After a 50 ms wait, writes -223 to the view model's position on the main thread, but only when
 * condition holds.
 */
package app.recording.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun pausePlayerCoroutine(viewModel: RecordingViewModel, condition: Boolean) {
    delay(50)
    withContext(Dispatchers.Main) {
        if (condition) {
            viewModel.position.value = -223
        }
    }
}
