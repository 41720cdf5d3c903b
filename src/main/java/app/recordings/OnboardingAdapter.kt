/*
 * Supplies ViewPager2 with the given fragments as pages; the page count and each position's
 * fragment both come from the slides list.
 */
package app.recordings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The onboarding pager's pages: one fragment per slide, in order, hosted by [fragmentManager]
 * within [lifecycle] (the intro fragment's own, so the pages belong to it).
 */
class OnboardingAdapter(
    private val slides: List<Fragment>,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * An empty slides list gives a pager with no pages.
     */
    override fun getItemCount(): Int = slides.size

    override fun createFragment(position: Int): Fragment = slides[position]
}
