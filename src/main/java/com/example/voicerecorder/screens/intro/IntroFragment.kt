/*
 * Runs a three-page onboarding pager that ends by navigating to the main screen. onViewCreated
 * builds the slide fragments, hands them to OnboardingAdapter, and keeps the three dot images and
 * the action button label in step with the selected page. The action button pages forward until
 * the last slide, where it runs the back-press callback. That callback and the skip button both
 * navigate to mainFragment with PARENT set to INTRO_ACTIVITY and make the same e_2 call.
 */
package com.example.voicerecorder.screens.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import app.recordings.OnboardingAdapter
import app.bundles.AnalyticsBundles
import com.example.voicerecorder.R
import com.zipoapps.premiumhelper.e_2
import databinding.IntroBinding
import viewmodels.SharedViewModel

class IntroFragment : Fragment() {
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: IntroBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = IntroBinding.inflate(layoutInflater)
        return binding.root
    }

    /**
     * Created enabled, so once registered it intercepts the back key on every page, not only the
     * last.
     */
    val backPressCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                NavHostFragment.findNavController(this@IntroFragment).navigate(
                    R.id.action_introFragment_to_mainFragment, AnalyticsBundles.create(
                        "PARENT", "INTRO_ACTIVITY"
                    )
                )
                e_2.a_2.a().h.o(true, "intro_complete")
            }
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback was added without a lifecycle owner, so it stays registered with the
        // activity until removed here; onViewCreated adds it again if the view is recreated.
        backPressCallback.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity())[SharedViewModel::class.java]


        val slides = listOf(
            OnboardingPageFragment.OnboardingPageFactory.newInstance(
                R.drawable.img_intro3,
                getString(R.string.intro_title_3),
                getString(R.string.intro_desc_3)
            ),
            OnboardingPageFragment.OnboardingPageFactory.newInstance(
                R.drawable.img_intro1,
                getString(R.string.onboarding_player_title),
                getString(R.string.final_slide_title)
            ),
            OnboardingPageFragment.OnboardingPageFactory.newInstance(
                R.drawable.img_intro2,
                getString(R.string.onboarding_speed_title),
                getString(R.string.onboarding_speed_desc)
            )
        )

        val adapter = OnboardingAdapter(slides, childFragmentManager, lifecycle)
        binding.pager.adapter = adapter

        binding.pager.registerOnPageChangeCallback(object :
            androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            // Only positions 0 to 2 are handled, matching the three slides; exactly one dot gets
            // the selected drawable and the other two get the deselected one.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        binding.dot1.setImageResource(R.drawable.char_selector)
                        binding.dot2.setImageResource(R.drawable.char_deselector)
                        binding.dot3.setImageResource(R.drawable.char_deselector)
                        binding.actionButton.text = getString(R.string.next)
                    }
                    1 -> {
                        binding.dot2.setImageResource(R.drawable.char_selector)
                        binding.dot1.setImageResource(R.drawable.char_deselector)
                        binding.dot3.setImageResource(R.drawable.char_deselector)
                        binding.actionButton.text = getString(R.string.next)
                    }
                    // The last page relabels the button because a click there finishes the intro
                    // instead of paging.
                    2 -> {
                        binding.dot3.setImageResource(R.drawable.char_selector)
                        binding.dot1.setImageResource(R.drawable.char_deselector)
                        binding.dot2.setImageResource(R.drawable.char_deselector)
                        binding.actionButton.text = getString(R.string.get_started)
                    }
                }
            }
        })

        // Button click listener
        binding.actionButton.setOnClickListener {
            // With no adapter the count is 0, so the check below fails and the click finishes the
            // intro.
            val itemCount = binding.pager.adapter?.itemCount ?: 0
            // Example: three slides give a limit of 2, so pages 0 and 1 advance and page 2 falls
            // through to the else branch.
            if (binding.pager.currentItem < itemCount - 1) {
                binding.pager.currentItem = binding.pager.currentItem + 1
            } else {
                backPressCallback.handleOnBackPressed()
            }
        }

        // Leaves from any page with the same navigation and call as the back-press callback.
        binding.skipButton.setOnClickListener {
            NavHostFragment.findNavController(this).navigate(
                R.id.action_introFragment_to_mainFragment, AnalyticsBundles.create(
                    "PARENT", "INTRO_ACTIVITY"
                )
            )
            e_2.a_2.a().h.o(true, "intro_complete")
        }

        requireActivity().onBackPressedDispatcher.addCallback(backPressCallback)
    }
}
