// Stand-in for PremiumHelper's PhShimmerBannerAdView (banner ad), which no registry serves: a plain
// placeholder that shows where the banner would be, hidden for a paying user.
package com.zipoapps.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.zipoapps.premiumhelper.d_2

/** The banner slot, showing a placeholder text instead of an ad; it hides itself for a paying user. */
class PhShimmerBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Shows a fixed "Ad" label and loads nothing, where PremiumHelper's view loads a banner
        // ad.
        addView(
            TextView(context).apply {
                text = "Ad"
                gravity = Gravity.CENTER
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The SDK's banner asks the purchase state itself; the app's layouts never hide it.
        visibility = if (d_2.b()) GONE else VISIBLE
    }
}
