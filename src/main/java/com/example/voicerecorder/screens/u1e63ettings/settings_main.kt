/*
 * Builds the settings screen and fills it with a list of rows. onCreateView inflates the layout
 * and checks that five child views exist, then wraps the root and three of them in
 * SettingsBinding; if one is absent it throws instead. onViewCreated creates AppPreferences,
 * attaches the back and theme button listeners and calls setupItems, which builds the ordered
 * SettingsItem rows and gives them to a SettingsListAdapter with a SettingsRowHandler. The value
 * of d_2.b() is stored when the fragment is constructed and checked again on each resume, so the
 * list is rebuilt only when that value changes.
 */
package com.example.voicerecorder.screens.u1e63ettings

import bindings.SettingsBinding

import app.recordings.SettingsItem
import app.recordings.SettingsListAdapter
import app.dialogs.DialogHolder
import listeners2.ActionClickListener

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.example.voicerecorder.R
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity

import androidx.activity.result.contract.ActivityResultContracts
import app.dialogs.ThemeDialog

import views.ViewLookup
import settings.listeners.ThemeIconClickListener
import settings.listeners.SettingsRowHandler
import settings.listeners.DeleteAccountCallback
import preferences.AppPreferences
import viewmodels.SettingsViewModel

class settings_main : Fragment() {

    /**
     * Set only when onCreateView succeeds, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding:SettingsBinding
    /**
     * Stays null until onViewCreated, and the prefs getter uses !!, so reading prefs before then
     * throws.
     */
    private var appPreferences:AppPreferences? = null
    var dialog:DialogHolder? = null

    /** The preferences under the name the theme handler reads; set in onViewCreated. */
    val prefs: AppPreferences get() = appPreferences!!

    /** The open theme dialog, kept while it shows. */
    lateinit var themeDialog: ThemeDialog

    /**
     * Starting value of d_2.b() for the comparison in onResume, read once when the fragment object
     * is created.
     */
    private var wasPremium = d_2.b()

    /**
     * Created at construction with a DeleteAccountCallback and exposed to the row handler through
     * deleteAccountHelper.
     */
    private val deleteAccountLauncher = PhDeleteAccountActivity.a(this, DeleteAccountCallback())

    /** The account deletion launcher under the name the row handler opens it by. */
    val deleteAccountHelper get() = deleteAccountLauncher

    /**
     * Registered in a property initializer because registerForActivityResult must be called before
     * the fragment reaches STARTED; the result lambda is empty, so a grant or denial changes
     * nothing here.
     */
    private val requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    private val storagePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Inflated with no parent and not attached; the fragment manager attaches the returned
        // root itself.
        val view = layoutInflater.inflate(R.layout.fragment_settings, null, false)
        // Look up the required child views, remembering which id was missing
        var missingId = R.id.topBar
        // Each lookup that succeeds moves missingId on to the next id, so on failure it names the
        // first absent view. For example, if topBar and backButton exist but themeButton does not,
        // missingId ends as R.id.themeButton.
        if ((ViewLookup.findChildViewById(R.id.topBar, view) as RelativeLayout?) != null) {
            missingId = R.id.backButton
            val actionButton = ViewLookup.findChildViewById(R.id.backButton, view) as ImageView?
            if (actionButton != null) {
                missingId = R.id.themeButton
                val themeButton = ViewLookup.findChildViewById(R.id.themeButton, view) as ImageView?
                if (themeButton != null) {
                    missingId = R.id.recyclerView
                    val recyclerView = ViewLookup.findChildViewById(R.id.recyclerView, view) as RecyclerView?
                    if (recyclerView != null) {
                        missingId = R.id.titleText
                        // titleText is only checked for presence and is not stored in the binding.
                        if ((ViewLookup.findChildViewById(R.id.titleText, view) as TextView?) != null) {
                            // Assumes the inflated root is a ConstraintLayout; any other root type
                            // would throw ClassCastException here.
                            val layout = view as ConstraintLayout
                            binding = SettingsBinding(layout, actionButton, themeButton, recyclerView)
                            return layout
                        }
                    }
                }
            }
        }
        // getResourceName returns the full package:type/entry name, which makes the exception
        // message point to the exact layout id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the dialog held by the holder so it does not outlive the view, then drops the
        // reference so the next view starts with none.
        dialog?.run { this.dialog.dismiss() }
        dialog = null
    }


    override fun onResume() {
        super.onResume()
        val isPremium = d_2.b()
        if (wasPremium != isPremium) {
            // Premium status has changed, refresh the settings list
            wasPremium = isPremium
            // Rows 1, 13 and 23 depend on d_2.b(), so a change means the whole adapter is rebuilt.
            setupItems(requireActivity())
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before any listener reads prefs, because the getter throws while appPreferences
        // is null.
        appPreferences = AppPreferences(requireContext())
        val viewModel = ViewModelProvider(requireActivity())[SettingsViewModel::class.java]
        binding.actionButton.setOnClickListener(ActionClickListener(this, 1))
        binding.themeButton.setOnClickListener(ThemeIconClickListener(this))

        // Needs binding, so it can only run after onCreateView has succeeded.
        setupItems(requireActivity())
        if (binding.recyclerView.adapter is SettingsListAdapter) {

        }
    }



    /**
     * Rows appear in list order, not id order. Ids 20, 23, 21 and 17 follow one another, and ids 0
     * and 1 are inserted at the front at the end of this method.
     */
    private fun setupItems(activity: FragmentActivity) {
        // viewType: 1 = spacer, 2 = section label, 3 = account header, 4 = premium banner
        val items = arrayListOf(
            SettingsItem(id = 2, title = activity.getString(R.string.general), viewType = 2),
            SettingsItem(id = 3, title = activity.getString(R.string.trash_heading)),

            SettingsItem(id = 4, viewType = 1),

            SettingsItem(id = 5, title = activity.getString(R.string.language), subtitle = activity.getString(R.string.language_description)),

            SettingsItem(id = 6, title = activity.getString(R.string.recording), viewType = 2),

            SettingsItem(id = 7, title = activity.getString(R.string.audio_setup)),

            SettingsItem(id = 8, viewType = 1),


            SettingsItem(id = 9, title = activity.getString(R.string.advanced_preferences)),

            SettingsItem(id = 10, viewType = 1),

            SettingsItem(
                id = 11,
                title = activity.getString(R.string.recording_and_saving),
            ),

            SettingsItem(
                id = 12,
                title = activity.getString(R.string.about_and_account),
                viewType = 2,
            ),
            SettingsItem(
                id = 13,
                title = activity.getString(
                    if (d_2.b()) {
                        // Used when d_2.b() is true; otherwise the remove_ads string becomes the
                        // title of row 13.
                        R.string.premium
                    } else {
                        R.string.remove_ads
                    }
                ),
                subtitle = activity.getString(R.string.remove_ad_description)
            ),
            SettingsItem(id = 14, viewType = 1),
            SettingsItem(id = 15, title = activity.getString(R.string.rate_us)),
            SettingsItem(id = 16, viewType = 1),
            SettingsItem(id = 20, title = activity.getString(R.string.contactus), subtitle = activity.getString(R.string.contactus_to_application))
        )

        // Rows 22 and 23 are added only when h() is true and d_2.b() is false, and they land
        // between row 20 and row 21.
        if (PremiumHelper.getInstance().h() && !d_2.b()){


            items.add(SettingsItem(id = 22, viewType = 1))
            items.add(SettingsItem(id = 23, title = activity.getString(R.string.account_settings), subtitle = activity.getString(R.string.foget_gmailaccount)))

        }



        items.add(SettingsItem(id = 21, viewType = 1))
        items.add(SettingsItem(id = 17, title = activity.getString(R.string.terms_of_service), subtitle = activity.getString(R.string.legal_document)))
        items.add(SettingsItem(id = 18, viewType = 1))
        items.add(SettingsItem(id = 19, title = activity.getString(R.string.privacy_policy), subtitle = activity.getString(R.string.legal_document)))
        items.add(SettingsItem(id = 24, viewType = 1))
        items.add(SettingsItem(id = 25, title = activity.getString(R.string.delete_account), subtitle = activity.getString(R.string.delete_all_date_from_application)))





        // The account header shows USER_NAME and userEmail from this private store, and falls back
        // to the accounts and google_drive strings when a key is absent.
        val drivePreferences = activity.getSharedPreferences("DRIVE_PREFERENCES", Context.MODE_PRIVATE)
        // Inserted at index 0 after all appends, so the header is always the first row.
        items.add(0, SettingsItem(id =0,
            title = drivePreferences.getString("USER_NAME", null)?.also {
                Log.d("DRIVE_PREFERENCES", "getUserEmail: $it")

            }?: activity.getString(R.string.accounts),
            subtitle = (drivePreferences.getString("userEmail", null)?.also {
                Log.d("DRIVE_PREFERENCES", "getUserEmail: $it")

            } ?: activity.getString(R.string.google_drive)),
            viewType = 3))

        if (!d_2.b()){
            // Inserted at index 1, after the header has been placed at index 0, so when d_2.b() is
            // false the banner sits directly below the header and shifts every other row down by
            // one.
            items.add(1, SettingsItem(id = 1, title = activity.getString(R.string.premium), viewType = 4))
        }



        // The handler gets both the activity and this fragment, which gives it access to prefs,
        // themeDialog and deleteAccountHelper.
        val listener = SettingsRowHandler(activity, this)


        // Each call builds a new adapter that replaces the previous one.
        binding.recyclerView.adapter = SettingsListAdapter(

            list = items,
            listener = listener)
    }
}
