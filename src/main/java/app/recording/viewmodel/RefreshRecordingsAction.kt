/*
 * Acts as the observer for the recordings table. Each emitted list keeps only rows whose file
 * exists and whose id differs from the one stored under CONTINUE_REC_SP. The result is sorted by
 * the sort dialog's saved mode and orientation, then stored as the view model's list and published
 * through recordingsLiveData.
 */
package app.recording.viewmodel

import android.content.Context
import android.util.Log
import app.dialogs2.SortFilterDialog
import com.example.voicerecorder.models.MyRecording
import com.example.voicerecorder.screens.main.MainActivity
import java.io.File

class RefreshRecordingsAction(
    private val activity: MainActivity,
    private val viewModel: RecordingViewModel
) : (List<MyRecording>) -> Unit {

    override fun invoke(list: List<MyRecording>) {
        Log.d("RECORDING_VIEW_MODEL", "REFRESHING RECORDINGS...")
        val filteredList = ArrayList<MyRecording>()
        val continueId = activity
            .getSharedPreferences("MY_SHARED_PREFS", Context.MODE_PRIVATE)
            .getString("CONTINUE_REC_SP", null) ?: ""

        for (rec in list) {
            if (File(rec.filePath).exists() && rec.id.trim() != continueId.trim()) {
                filteredList.add(rec)
            }
        }

        // Only a non-empty list is sorted. Both branches then store and publish the same list
        // object.
        if (filteredList.isNotEmpty()) {
            viewModel.repository.sortRecordings(
                filteredList,
                SortFilterDialog.savedSortMode,
                SortFilterDialog.savedOrientation
            )
            viewModel.selectedRecordings = filteredList
            viewModel.recordingsLiveData.value = viewModel.selectedRecordings
        } else {
            viewModel.selectedRecordings = filteredList
            viewModel.recordingsLiveData.value = viewModel.selectedRecordings
        }
    }
}
