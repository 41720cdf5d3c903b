// Stand-in for Google Mobile Ads' native ad types (com.google.android.gms.ads.nativead NativeAd,
// NativeAdView, MediaView), which this registry lacks: the members the app's binder uses. No ad loads.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A loaded native ad's assets; none is ever loaded here. */
abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val advertiser: String?
    abstract val store: String?
    abstract val starRating: Double?
    abstract val icon: Image?

    /** An image asset. */
    abstract class Image {
        abstract val drawable: Drawable?
    }
}

/** The view a native ad is shown in, with its asset views registered. */
class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var advertiserView: View? = null
    var storeView: View? = null
    var starRatingView: View? = null
    var iconView: View? = null
    var mediaView: MediaView? = null

    private var nativeAd: NativeAd? = null

    /**
     * Only keeps the ad: unlike Google Mobile Ads, nothing is bound to the registered asset views,
     * and no impressions or clicks are recorded.
     */
    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }
}

/** The view a native ad's main image or video is shown in. */
class MediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr)
