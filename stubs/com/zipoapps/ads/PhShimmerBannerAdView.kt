// Stand-in for PremiumHelper's PhShimmerBannerAdView (banner ad), which no registry serves: a plain
// placeholder that shows where the banner would be.
package com.zipoapps.ads

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/** The banner slot, showing a placeholder text instead of an ad. */
class PhShimmerBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        addView(
            TextView(context).apply {
                text = "Ad"
                gravity = Gravity.CENTER
            },
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
    }
}
