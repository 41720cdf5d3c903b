/*
 * Lets the user pick the app language from a fixed list, and decides where leaving leads based on
 * the screen that opened it. onViewCreated reads the PARENT argument and builds thirteen
 * flag-and-name items keyed by language code. It starts LanguageAdapter on the entry that matches
 * the current_language preference. The back key and the animation view exit through one callback,
 * which is registered against the activity and removed in onDestroyView. Opening the screen also
 * logs a Language_Screen analytics event.
 */
package com.example.voicerecorder.screens.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import adapters.LanguageAdapter
import app.recordings.Extra
import app.recordings.GenericItem
import com.example.voicerecorder.R
import com.example.voicerecorder.screens.main.MainActivity
import com.example.voicerecorder.screens.u1e63ettings.SettingActivity
import com.google.firebase.analytics.FirebaseAnalytics
import databinding.LanguageBinding
import viewmodels.SettingsViewModel
import viewmodels.SharedViewModel

class LanguageFragment : Fragment() {

    private lateinit var binding: LanguageBinding

    /**
     * Reassigned from the PARENT argument in onViewCreated before the callback is registered; any
     * value other than INTRO_ACTIVITY makes back pop the navigation stack.
     */
    private var parentScreen = "SETTINGS_ACTIVITY"
    /**
     * Preference fallback when current_language is unset; it matches the Extra of the first list
     * entry.
     */
    var defaultLanguage = "sys"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = LanguageBinding.inflate(layoutInflater)
        return binding.root
    }
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // From the intro, leaving starts MainActivity and finishes the host activity, so back
            // from MainActivity does not return here.
            if (parentScreen == "INTRO_ACTIVITY") {
                val hostActivity = requireActivity()
                startActivity(Intent(hostActivity, MainActivity::class.java))
                hostActivity.finish()
            } else {
                try {
                    // findNavController throws IllegalStateException when no NavController is
                    // found; the catch only prints it, and the screen stays open.
                    NavHostFragment.findNavController(this@LanguageFragment).popBackStack()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The activity owner outlives this view, so removing the callback here stops it from
        // handling back once the fragment's view is gone.
        backPressCallback.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val hostActivity = requireActivity()

        // Obtains the activity-scoped model that matches the host: SharedViewModel under
        // IntroActivity, SettingsViewModel under SettingActivity, and neither under any other
        // host.
        if (hostActivity is IntroActivity) {
            ViewModelProvider(requireActivity())[SharedViewModel::class.java]
        } else if (hostActivity is SettingActivity) {
            ViewModelProvider(requireActivity())[SettingsViewModel::class.java]
        }

        // A missing bundle or key keeps the settings behaviour; only INTRO_ACTIVITY hides the back
        // button and changes the exit path.
        parentScreen = arguments?.getString("PARENT") ?: "SETTINGS_ACTIVITY"
        if (parentScreen == "INTRO_ACTIVITY") {
            binding.backButton.visibility = View.GONE
        }

        // Each Extra is the language code compared with the stored preference, and the list order
        // fixes the adapter positions.
        val languageList = listOf(
            GenericItem(
                resourceId = R.drawable.flexible, Extra = "sys", text = getString(R.string.system_default)
            ),
            GenericItem(
                resourceId = R.drawable.english, Extra = "en", text = getString(R.string.english)
            ),
            GenericItem(
                resourceId = R.drawable.spanish, text = getString(R.string.spanish), Extra = "es"
            ),
            GenericItem(
                resourceId = R.drawable.portugal, text = getString(R.string.portuguese), Extra = "pt"
            ),
            GenericItem(
                resourceId = R.drawable.india, text = getString(R.string.hindi), Extra = "hi"
            ),
            GenericItem(
                resourceId = R.drawable.saudi_arabia, text = getString(R.string.arabic), Extra = "ar"
            ),
            GenericItem(
                resourceId = R.drawable.indonesian, text = getString(R.string.indonesian), Extra = "in"
            ),
            GenericItem(
                resourceId = R.drawable.italy, text = getString(R.string.italian), Extra = "it"
            ),
            GenericItem(
                resourceId = R.drawable.turkiye, text = getString(R.string.turkish), Extra = "tr"
            ),
            GenericItem(
                resourceId = R.drawable.france, text = getString(R.string.french), Extra = "fr"
            ),
            GenericItem(
                resourceId = R.drawable.vietnam, text = getString(R.string.vietnamese), Extra = "vi"
            ),
            GenericItem(
                resourceId = R.drawable.iran, text = getString(R.string.persian), Extra = "fa"
            ),
            GenericItem(
                resourceId = R.drawable.pakistan, text = getString(R.string.urdu), Extra = "ur"
            ),
        )


        val prefs = requireContext().getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE)
        // With nothing stored this yields "sys", found at index 0; a stored "pt" is found at index
        // 3.
        val saved = prefs.getString("current_language", defaultLanguage) ?: defaultLanguage


        // Falls back to the first entry when the saved language is not in the list
        val initialIndex = languageList.indexOfFirst { it.Extra == saved }.coerceAtLeast(0)
        // Set adapter
        val languageAdapter = LanguageAdapter(
            languageList, this, checkedImages = Pair(R.drawable.checked, R.drawable.unchecked), initialIndex
        )
        binding.languageList.adapter = languageAdapter

        binding.backButton.setOnClickListener {
            try {
                NavHostFragment.findNavController(this).popBackStack()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Tapping the animation view runs the same exit path as the back key, including the
        // intro-to-main case.
        binding.animationView.setOnClickListener {
            backPressCallback.handleOnBackPressed()
        }
        val dispatcherOwner = requireActivity()
        // With the activity as owner, the dispatcher enables the callback only while the activity
        // is at least started.
        dispatcherOwner.onBackPressedDispatcher.addCallback(requireActivity(), backPressCallback)


        // Analytics
        try {
            // Failures in getting the analytics instance or logging are caught and printed, so
            // they do not stop the screen from opening.
            val params = Bundle().apply {
                putString("Language_Screen", "Language_Screen opened")
            }
            FirebaseAnalytics.getInstance(requireContext()).logEvent("Language_Screen", params)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



}
