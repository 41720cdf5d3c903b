/*
 * Builds the bottom sheet that picks a sort order and an orientation. It inflates the layout,
 * checks that its required views exist, fills two option lists and opens each list on the choice
 * held in the companion fields. Closing the sheet hands it to FilterDismissListener, which saves
 * the new choices, re-sorts the recordings and writes the choices back to those fields. The sheet
 * is configured here but not shown.
 */
package app.dialogs2

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.models.SortOption
import app.provider.PackageNameProvider
import app.recordings.SheetOptionsAdapter
import app.dialogs.DialogStyle as WindowUtils
import views.ViewLookup as ViewBinders
import com.example.voicerecorder.R
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * All work happens in init. holder is only passed on to the dismiss listener.
 */
class SortFilterDialog(context: Context, inflater: LayoutInflater, holder: PackageNameProvider) {
    val sheet: BottomSheetDialog

    /** The sheet, under the name the recordings tab uses. */
    val dialog: BottomSheetDialog get() = sheet
    val sortAdapter: SheetOptionsAdapter
    val orientationAdapter: SheetOptionsAdapter

    /**
     * Shared by every instance for the life of the process and not loaded from preferences here.
     * The starting value -1 matches no option id.
     */
    companion object {
        var savedSortMode: Int = -1
        var savedOrientation: Int = -1
    }

    init {
        // Bind the dialog's views by hand; a missing one aborts with its resource name
        val view = inflater.inflate(R.layout.sort_filter_dialog, null, false)
        val filterRecycler = ViewBinders.findChildViewById(R.id.filter_recycler, view) as RecyclerView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.filter_recycler)
            )
        // The two labels are only checked for presence; their views are not kept.
        ViewBinders.findChildViewById(R.id.order_label, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.order_label)
            )
        val orientationRecycler = ViewBinders.findChildViewById(R.id.orientation_recycler, view) as RecyclerView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.orientation_recycler)
            )
        ViewBinders.findChildViewById(R.id.sort_label, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.sort_label)
            )
        // The root of sort_filter_dialog must be a LinearLayout, or this cast throws.
        val root = view as LinearLayout
        sheet = BottomSheetDialog(context)


        // These ids, not list positions, are what FilterDismissListener reads as selectedId,
        // stores under SORT and passes to sortRecordings, so they must stay in step with that
        // function.
        val sortOptions = context.run {
            arrayListOf(
                SortOption(
                    id = 0,
                    iconRes = R.drawable.date_icon,
                    title = getString(R.string.recent)
                ),
                SortOption(
                    id = 1,
                    iconRes = R.drawable.zyxx,
                    title = getString(R.string.z_a)
                ),
                SortOption(
                    id = 3,
                    iconRes = R.drawable.bb,
                    title = getString(R.string.longest)
                ),
                SortOption(
                    id = 4,
                    iconRes = R.drawable.cb,
                    title = getString(R.string.largest)
                )
            )
        }

        // The orientation ids 5 and 6 do not overlap the sort ids; they are stored under ORIENT.
        val orientationOptions = context.run {
            arrayListOf(
                SortOption(
                    id = 5,
                    iconRes = R.drawable.icon_portrait,
                    title = getString(R.string.portrait)
                ),
                SortOption(
                    id = 6,
                    iconRes = R.drawable.icon_landscape,
                    title = getString(R.string.landscape)
                )
            )
        }

        val initSortMode = savedSortMode
        val initOrientation = savedOrientation

        sortAdapter = SheetOptionsAdapter(
            sortOptions,
            initSortMode
        )
        orientationAdapter = SheetOptionsAdapter(
            orientationOptions,
            initOrientation
        )


        filterRecycler.adapter = sortAdapter
        orientationRecycler.adapter = orientationAdapter


        // The listener receives this instance, so it reads the adapters' selections at dismiss
        // time rather than values captured now.
        sheet.setOnDismissListener(FilterDismissListener(holder, this))
        sheet.setContentView(root)

        // A transparent window background leaves only the layout's own drawing visible.
        sheet.window?.let { WindowUtils.setWindowBackground(Color.TRANSPARENT, it) }
        // Full width, as tall as its content, and anchored to the bottom of the screen.
        sheet.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        sheet.window?.setGravity(Gravity.BOTTOM)
    }
}
