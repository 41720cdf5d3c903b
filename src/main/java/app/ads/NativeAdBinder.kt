/*
 * Fills a NativeAdView's child views from a loaded NativeAd and registers each child with the ad
 * view as its matching asset view. Headline and body are always set. The sponsor label, rating,
 * icon and call-to-action are shown or hidden depending on what the ad supplies. The last steps
 * reveal the container, hide the placeholder and attach the ad, once every asset view is assigned.
 */
package app.ads

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.voicerecorder.R
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

object NativeAdBinder {
    fun bindNativeAd(
        nativeAd: NativeAd,
        adView: NativeAdView,
    ) {
        // HEADLINE
        val headlineView = adView.findViewById<TextView>(R.id.ad_headline)
        headlineView.text = nativeAd.headline
        adView.headlineView = headlineView

        // SPONSORED / STORE / ADVERTISER
        val adSponsoredFlag = adView.findViewById<TextView>(R.id.ad_sponsored_flag)
        val store = nativeAd.store ?: ""
        val advertiser = nativeAd.advertiser ?: ""
        val hasStore = store.isNotEmpty()
        val hasAdvertiser = advertiser.isNotEmpty()

        // One TextView holds either the store or the advertiser. The store wins only when there is
        // no advertiser, so an ad with both values shows the advertiser and the view is registered
        // as advertiserView.
        when {
            hasStore && !hasAdvertiser -> {
                adSponsoredFlag.text = nativeAd.store
                adView.storeView = adSponsoredFlag
            }
            !TextUtils.isEmpty(nativeAd.advertiser) -> {
                adSponsoredFlag.text = nativeAd.advertiser
                adView.advertiserView = adSponsoredFlag
            }
            else -> {
                // With neither value present, the label is blanked and no store or advertiser view
                // is registered.
                adSponsoredFlag.text = ""
            }
        }

        // BODY
        val bodyView = adView.findViewById<TextView>(R.id.ad_body)
        bodyView.text = nativeAd.body
        adView.bodyView = bodyView

        // RATING
        val ratingBar = adView.findViewById<RatingBar>(R.id.ad_rating)
        if (ratingBar != null) {
            // A missing star rating becomes 0f, so the bar is hidden and left unregistered both
            // when the rating is absent and when it is zero.
            val stars = nativeAd.starRating?.toFloat() ?: 0f
            if (stars > 0) {
                ratingBar.visibility = View.VISIBLE
                ratingBar.rating = stars
                adView.starRatingView = ratingBar
            } else {
                ratingBar.visibility = View.GONE
            }
        }

        // MEDIA (banner / video)
        val mediaView = adView.findViewById<MediaView>(R.id.ad_media)
        if (mediaView != null) {
            adView.mediaView = mediaView

            // The icon is handled only inside this branch, so a layout without ad_media leaves
            // ad_icon untouched.
            val adIcon = adView.findViewById<ImageView>(R.id.ad_icon)
            if (nativeAd.icon != null) {
                adIcon.visibility = View.VISIBLE
                adIcon.setImageDrawable(nativeAd.icon!!.drawable)
                adView.iconView = adIcon
            } else {
                adIcon.visibility = View.GONE
            }
        }

        // CALL TO ACTION
        val cta = adView.findViewById<Button>(R.id.ad_call_to_action)
        if (nativeAd.callToAction != null) {
            cta.visibility = View.VISIBLE
            cta.text = nativeAd.callToAction
            adView.callToActionView = cta
        } else {
            cta.visibility = View.GONE
        }

        // Finalize
        adView.visibility = View.VISIBLE
        adView.findViewById<ConstraintLayout>(R.id.native_container).visibility = View.VISIBLE
        adView.findViewById<FrameLayout>(R.id.placeholder).visibility = View.GONE
        // Called last, after every asset view has been assigned to the ad view.
        adView.setNativeAd(nativeAd)

    }
}
