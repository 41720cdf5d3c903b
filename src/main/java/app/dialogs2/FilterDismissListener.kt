/*
 * Applies the sort sheet's choices when the sheet closes. The two selected ids are saved to
 * preferences, and the view model's recordings are sorted with them and republished through
 * LiveData. The ids are also copied into SortFilterDialog's shared fields, so the next sheet opens
 * on the same choice.
 */
package app.dialogs2

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import app.playfragment.callbacks.PlayFragment
import app.provider.PackageNameProvider
import app.recording.viewmodel.sortRecordings

class FilterDismissListener(val holder: PackageNameProvider, val dialog: SortFilterDialog) :
    DialogInterface.OnDismissListener {


    /**
     * Runs on every dismiss, even when the choices did not change. holder.source must be a
     * PlayFragment or the cast throws.
     */
    override fun onDismiss(dialogInterface: DialogInterface) {

        val sortOption = dialog.sortAdapter.selectedId
        val orientation = dialog.orientationAdapter.selectedId
        (holder.source as PlayFragment).viewModel.repository.context.getSharedPreferences(
            "FILTER_SP",
            Context.MODE_PRIVATE
        )
            .edit()
            .putInt("SORT", sortOption)
            .putInt("ORIENT", orientation)
            .apply()

        // Re-sort the cached recordings and publish them
        val viewModel = (holder.source as PlayFragment).viewModel
        val recordings = viewModel.recordings
        // The result of sortRecordings is not assigned; the list handed to it is the one that is
        // reassigned and published below.
        viewModel.repository.sortRecordings(recordings, sortOption, orientation)
        viewModel.recordings = recordings
        Log.d("FILTER_RECORDINGS", viewModel.recordings.toString())
        // setValue, unlike postValue, must be called on the main thread, which is where dialog
        // dismiss callbacks arrive.
        viewModel.recordingsLiveData.setValue(viewModel.recordings)
        SortFilterDialog.savedSortMode = dialog.sortAdapter.selectedId
        SortFilterDialog.savedOrientation = dialog.orientationAdapter.selectedId
    }

}
