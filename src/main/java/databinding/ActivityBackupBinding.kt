/*
 * Holds the Drive backup screen's root and seventeen child views, each looked up once when the
 * binding is made and then read directly by the screen's code; for example, backupOverText gets
 * the chosen backup network's label. Every inflate path ends in bind, so a layout that lacks any
 * of the ids fails when the binding is created, not at first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.example.voicerecorder.R
import views.ViewLookup

/**
 * View binding of `activity_backup`, in the shape view binding generates: the Drive backup screen.
 * Each field is a view of the layout, found by its id when the binding is made.
 */
class ActivityBackupBinding(
    private val rootView: LinearLayout,
    @JvmField val backButton: ImageView,
    @JvmField val accountLayout: LinearLayout,
    @JvmField val profileImage: ImageView,
    @JvmField val userNameText: TextView,
    @JvmField val emailText: TextView,
    @JvmField val backupStatusText: TextView,
    @JvmField val backupAnimation: LottieAnimationView,
    @JvmField val backupSwitch: SwitchCompat,
    @JvmField val backupMethodLayout: LinearLayout,
    @JvmField val backupMethodText: TextView,
    @JvmField val backupOverLayout: LinearLayout,
    @JvmField val backupOverText: TextView,
    @JvmField val wifiOnlyLayout: LinearLayout,
    @JvmField val progressBar: ProgressBar,
    @JvmField val storageText: TextView,
    @JvmField val backupNowButton: TextView,
    @JvmField val signOutButton: TextView,
) : ViewBinding {

    /**
     * Typed as LinearLayout because bind casts the root to it, and a layout with any other root
     * type fails that cast.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With no parent, the root's own layout attributes aren't turned into layout params, so
         * whoever adds the view later must set them.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBackupBinding = inflate(inflater, null, false)

        /** Inflates `activity_backup` into [parent], attaching it only when [attachToParent] is true. */
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): ActivityBackupBinding {
            // Always inflated unattached so that the returned view is the layout's root and not
            // parent. With attach true, LayoutInflater would return parent, and bind would cast
            // the wrong view.
            val rootView = inflater.inflate(R.layout.activity_backup, parent, false)
            // Added by hand only when asked; a null parent skips this.
            if (attachToParent) parent?.addView(rootView)
            // Each lookup's position in bind decides which constructor parameter it fills, so the
            // two lists must stay in the same order.
            return bind(rootView)
        }

        /** Binds an inflated `activity_backup`; a missing view throws, naming its id. */
        @JvmStatic
        fun bind(rootView: View): ActivityBackupBinding = ActivityBackupBinding(
            rootView as LinearLayout,
            ViewLookup.requireChildViewById(R.id.backButton, rootView),
            ViewLookup.requireChildViewById(R.id.accountLayout, rootView),
            ViewLookup.requireChildViewById(R.id.profileImage, rootView),
            ViewLookup.requireChildViewById(R.id.userNameText, rootView),
            ViewLookup.requireChildViewById(R.id.emailText, rootView),
            ViewLookup.requireChildViewById(R.id.backupStatusText, rootView),
            ViewLookup.requireChildViewById(R.id.backupAnimation, rootView),
            ViewLookup.requireChildViewById(R.id.backupSwitch, rootView),
            ViewLookup.requireChildViewById(R.id.backupMethodLayout, rootView),
            ViewLookup.requireChildViewById(R.id.backupMethodText, rootView),
            ViewLookup.requireChildViewById(R.id.backupOverLayout, rootView),
            ViewLookup.requireChildViewById(R.id.backupOverText, rootView),
            ViewLookup.requireChildViewById(R.id.wifiOnlyLayout, rootView),
            ViewLookup.requireChildViewById(R.id.progressBar, rootView),
            ViewLookup.requireChildViewById(R.id.storageText, rootView),
            ViewLookup.requireChildViewById(R.id.backupNowButton, rootView),
            ViewLookup.requireChildViewById(R.id.signOutButton, rootView),
        )
    }
}
