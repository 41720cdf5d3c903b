// Stand-in for PremiumHelper's configuration keys (imported as premiumconfig.PremiumConfig), which
// no registry serves: typed keys with the defaults used when the Application sets no value.
package premiumconfig

import com.zipoapps.premiumhelper.ui.rate.f_2

/** A configuration key: the text [key] the values are stored under, and its [defaultValue]. */
class PremiumConfig<T>(val key: String, val defaultValue: T) {

    /** Look of the rate dialog. */
    enum class RateDialogType { THUMBSUP, STARS, SMILES }

    /** What a timeout between ads is counted in. */
    enum class IntervalType { HOURS, SESSION, GLOBAL }

    companion object {
        val MAIN_SKU = PremiumConfig("main_sku", "")
        val ONE_TIME_SKU = PremiumConfig("onetime_offer_sku", "")
        val ONETIME_OFFER_STRIKETHROUGH_SKU = PremiumConfig("onetime_offer_strikethrough_sku", "")
        val RATE_DIALOG_TYPE = PremiumConfig("rate_us_type", RateDialogType.STARS)
        val RATE_DIALOG_MODE = PremiumConfig("rate_us_mode", f_2.b_2.VALIDATE_INTENT)
        val RATE_DIALOG_SESSIONS = PremiumConfig("rate_us_sessions", 1L)
        /** Whether the exit of the main screen may offer the rate dialog. */
        val RATE_DIALOG_ON_EXIT = PremiumConfig("rate_us_on_exit", true)
        val FIRST_SUPPORT_EMAIL = PremiumConfig("support_email", "")
        val SECOND_SUPPORT_EMAIL = PremiumConfig("support_vip_email", "")
        val BANNER_AD_ID = PremiumConfig("banner_ad_id", "")
        val INTERSTITIAL_AD_ID = PremiumConfig("interstitial_ad_id", "")
        val NATIVE_AD_ID = PremiumConfig("native_ad_id", "")
        val REWARDED_AD_ID = PremiumConfig("rewarded_ad_id", "")
        val EXIT_BANNER_AD_ID = PremiumConfig("exit_banner_ad_id", "")
        val EXIT_NATIVE_AD_ID = PremiumConfig("exit_native_ad_id", "")
        val ADS_FLAG = PremiumConfig("disable_ads", false)
        val ADS_PROVIDER = PremiumConfig("ads_provider", "ADMOB")
        val APPLOVIN_MREC_ID = PremiumConfig("applovin_mrec_id", "")
        val FIRST_TIMEOUT = PremiumConfig("interstitial_capping_seconds", 0L)
        val FIRST_TIMEOUT_TYPE = PremiumConfig("interstitial_capping_type", IntervalType.SESSION)
        val SECOND_TIMEOUT = PremiumConfig("relaunch_capping_seconds", 0L)
        val SECOND_TIMEOUT_TYPE = PremiumConfig("relaunch_capping_type", IntervalType.SESSION)
        val FEATURE_TOGGLE = PremiumConfig("show_relaunch_on_resume", false)
        val TERMS_URL = PremiumConfig("terms_url", "")
        val PRIVACY_URL = PremiumConfig("privacy_url", "")
    }
}
