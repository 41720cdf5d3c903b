/*
 * Shows one onboarding slide. The factory packs an image resource id, a title and a description
 * into the fragment's arguments. onViewCreated then copies them into the bound title, description
 * and image views.
 */
package com.example.voicerecorder.screens.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import databinding.OnboardingPageBinding

class OnboardingPageFragment : Fragment() {
    private lateinit var binding: OnboardingPageBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = OnboardingPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.title.text = arguments?.getString("title") ?: ""
        binding.description.text = arguments?.getString("desc") ?: ""
        // Missing arguments give empty texts and image id 0, which is also what Bundle.getInt
        // returns for an absent key.
        val imageId = arguments?.getInt("image_id") ?: 0
        binding.image.setImageResource(imageId)
    }

    object OnboardingPageFactory {
        fun newInstance(imageId: Int, title: String, desc: String): OnboardingPageFragment {
            val fragment = OnboardingPageFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("desc", desc)
            bundle.putInt("image_id", imageId)
            // Keeping the values in arguments rather than in constructor parameters lets the
            // system recreate the fragment with the same content.
            fragment.arguments = bundle
            return fragment
        }
    }
}
