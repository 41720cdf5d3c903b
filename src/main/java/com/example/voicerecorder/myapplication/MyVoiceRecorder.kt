/*
 * Sets up the app in Application.onCreate on each process start. It registers a notification
 * channel, resets a settings flag and applies the saved light or dark mode. It then fills a
 * builder and its params map with SKU, layout, rate dialog, ad, timeout and URL values and checks
 * them; a missing required value throws, which stops startup. Last, it builds the configuration,
 * creates the helper instance at most once, and in debug mode switches the main offer to a test
 * SKU.
 */
package com.example.voicerecorder.myapplication

import notification.ChannelAttributes
import notification.ChannelFactory
import notification.ChannelOptions
import notification.ChannelSetup

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate

import com.example.voicerecorder.R
import com.example.voicerecorder.screens.intro.IntroActivity
import com.example.voicerecorder.screens.main.MainActivity
import com.zipoapps.ads.config.AdManagerConfiguration
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import com.zipoapps.premiumhelper.e_2
import com.zipoapps.premiumhelper.performance.StartupPerformanceTracker
import com.zipoapps.premiumhelper.ui.rate.f_2

import premiumconfig.PremiumConfig
import purchases.SkuCatalog
import rate.RateDialogStyle
import rate.SupportEmails

class MyVoiceRecorder : Application() {

    override fun onCreate() {

        super.onCreate()
        // Notification channels exist only from API 26, so older devices skip this block. The
        // channel is built and configured before it is handed to the NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSetup.prepare()
            val channel = ChannelFactory.create()
            ChannelOptions.configure(channel)
            ChannelAttributes.configure(channel)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }


        val pref = applicationContext.getSharedPreferences(
            "MY_SHARED_PREFS",
            Context.MODE_PRIVATE
        )
        val editor = pref.edit()
        // apply() writes asynchronously. Each process start sets GOTO_SETTINGS back to false,
        // whatever was stored before.
        editor.putBoolean("GOTO_SETTINGS", false).apply()

        // The theme chosen in the settings (ThemeSelectionHandler's ids under "current_theme")
        // holds from each start on; 7349, following the system, is the default.
        when (getSharedPreferences("recorder_preferences", Context.MODE_PRIVATE).getInt("current_theme", 7349)) {
            // Only 7347 and 7348 force a mode; any other stored value, including the default 7349,
            // leaves the night mode unchanged. Setting it here, before any activity is created,
            // lets every activity start in the chosen mode.
            7347 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            7348 -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }


        //PH SDK Setup
        val premiumHelperCompanion = e_2.C
        val builder = PremiumHelperConfiguration.a_2(0)
        builder.g = IntroActivity::class.java
        builder.f = MainActivity::class.java
        val params = builder.a
        // MAIN_SKU must end up non-empty or the validation below throws; in debug mode this value
        // is replaced after startup.
        params.put(PremiumConfig.MAIN_SKU.key, getString(R.string.yearly_offer_sku))
        builder.c = intArrayOf(R.layout.custom_start_ph)
        builder.d = intArrayOf(R.layout.custom_relaunch_premium_ph)
        builder.e = intArrayOf(R.layout.custom_relaunch_onetime_ph)

        // Rate dialog
        val rateDialogType = PremiumConfig.RateDialogType.STARS
        val rateDialogMode = f_2.b_2.VALIDATE_INTENT
        var supportEmails: SupportEmails? = null
        val rateDialogStyle = RateDialogStyle(R.color.rate_dialog_color, null, null, null)
        val firstSupportEmail = getString(R.string.feedback_email_address)
        val secondSupportEmail = getString(R.string.feedback_email_address_subject)
        // rateDialogType is STARS here, so this branch runs. Both feedback strings must be
        // non-blank, or onCreate throws IllegalStateException and the app cannot start.
        if (rateDialogType != PremiumConfig.RateDialogType.THUMBSUP) {
            if (firstSupportEmail.isBlank() || secondSupportEmail.isBlank()) {
                throw IllegalStateException("Support emails are mandatory when rate type is : " + rateDialogType.name)
            }
            supportEmails = SupportEmails(firstSupportEmail, secondSupportEmail)
        }
        params.put(PremiumConfig.RATE_DIALOG_TYPE.key, rateDialogType.name)
        builder.i = rateDialogStyle
        params.put(PremiumConfig.RATE_DIALOG_MODE.key, rateDialogMode.name)
        if (supportEmails != null) {
            builder.a(PremiumConfig.FIRST_SUPPORT_EMAIL, supportEmails.primary)
            builder.a(PremiumConfig.SECOND_SUPPORT_EMAIL, supportEmails.secondary)
        }
        params.put(PremiumConfig.RATE_DIALOG_SESSIONS.key, 1.toString())

        // Ads
        val adConfiguration = AdManagerConfiguration.Builder()
            .bannerAd(getString(R.string.admob_banner_id))
            .interstitialAd(getString(R.string.admob_interstitial_id))
            .rewardedAd(getString(R.string.admob_rewarded_id))
            .nativeAd(getString(R.string.admob_native_id))
            .exitBannerAd(getString(R.string.admob_exit_banner_id))
            .exitNativeAd(getString(R.string.admob_exit_native_id))
            .build()
        // A missing ad unit becomes an empty string. The check further down requires only that the
        // banner id or the interstitial id be non-empty.
        params.put(PremiumConfig.BANNER_AD_ID.key, adConfiguration.banner ?: "")
        params.put(PremiumConfig.INTERSTITIAL_AD_ID.key, adConfiguration.interstitial)
        params.put(PremiumConfig.NATIVE_AD_ID.key, adConfiguration.native ?: "")
        params.put(PremiumConfig.REWARDED_AD_ID.key, adConfiguration.rewarded ?: "")
        params.put(PremiumConfig.EXIT_BANNER_AD_ID.key, adConfiguration.exit_banner ?: "")
        params.put(PremiumConfig.EXIT_NATIVE_AD_ID.key, adConfiguration.exit_native ?: "")
        val testAdvertisingIds = adConfiguration.testAdvertisingIds
        // Test ids go into builder.j as a string array only when the ad configuration holds some.
        if (testAdvertisingIds != null) {
            builder.j.putStringArray("test_advertising_ids", testAdvertisingIds.toTypedArray())
        }
        params.put(PremiumConfig.ADS_FLAG.key, false.toString())

        // Timeouts counted per session
        val timeoutType = PremiumConfig.IntervalType.SESSION
        builder.a(PremiumConfig.FIRST_TIMEOUT, 180L)
        builder.a(PremiumConfig.FIRST_TIMEOUT_TYPE, timeoutType)
        builder.a(PremiumConfig.SECOND_TIMEOUT, 120L)
        builder.a(PremiumConfig.SECOND_TIMEOUT_TYPE, timeoutType)
        builder.a(PremiumConfig.FEATURE_TOGGLE, true)
        params.put(PremiumConfig.TERMS_URL.key, getString(R.string.terms_of_use_url))
        params.put(PremiumConfig.PRIVACY_URL.key, getString(R.string.privacy_policy_url))

        // Validate the configuration before starting PremiumHelper
        if (builder.f == null) {
            throw IllegalArgumentException("PremiumHelper: Please configure mainActivityClass.")
        }
        val layoutsOptional = builder.h
        // When builder.h is true, these three layout checks are skipped. Otherwise each of the
        // start, relaunch premium and relaunch one-time layout arrays needs at least one entry.
        if (!layoutsOptional && builder.c.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for StartLikePro activity.")
        }
        if (!layoutsOptional && builder.d.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchPremium activity.")
        }
        if (!layoutsOptional && builder.e.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure layout for RelaunchOneTime activity.")
        }
        if (params[PremiumConfig.MAIN_SKU.key].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: Please configure default name for main offer SKU.")
        }
        val oneTimeSku = params[PremiumConfig.ONE_TIME_SKU.key]
        val strikethroughSku = params[PremiumConfig.ONETIME_OFFER_STRIKETHROUGH_SKU.key]
        // The one-time SKU and its strikethrough SKU may both be absent, but neither may be an
        // empty string, and a set one-time SKU needs a strikethrough SKU too. For example,
        // ONE_TIME = "x" with no strikethrough entry passes this check and throws at the next one.
        if ((oneTimeSku != null && oneTimeSku.isEmpty()) || (strikethroughSku != null && strikethroughSku.isEmpty())) {
            throw IllegalArgumentException("PremiumHelper: ONE_TIME and ONETIME_OFFER_STRIKETHROUGH cannot be empty")
        }
        val configuredOneTimeSku = params[PremiumConfig.ONE_TIME_SKU.key]
        if (configuredOneTimeSku != null && configuredOneTimeSku.isNotEmpty()) {
            if (params[PremiumConfig.ONETIME_OFFER_STRIKETHROUGH_SKU.key].isNullOrEmpty()) {
                throw IllegalArgumentException("PremiumHelper: You must configure both ONE_TIME and ONETIME_OFFER_STRIKETHROUGH sku to show one-time relaunch view.")
            }
        }
        if (!layoutsOptional && params[PremiumConfig.ONE_TIME_SKU.key] != null && builder.e.isEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure relaunchOneTimeActivityLayout to show one-time relaunch view.")
        }
        // Throws only when both the banner id and the interstitial id are null or empty; either
        // one suffices.
        if (params[PremiumConfig.BANNER_AD_ID.key].isNullOrEmpty()) {
            if (params[PremiumConfig.INTERSTITIAL_AD_ID.key].isNullOrEmpty()) {
                throw IllegalArgumentException("Please provide ads configuration.")
            }
        }
        if (params[PremiumConfig.TERMS_URL.key].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Terms and Conditions url")
        }
        if (params[PremiumConfig.PRIVACY_URL.key].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: You must configure Privacy url")
        }
        if (params[PremiumConfig.RATE_DIALOG_TYPE.key].isNullOrEmpty()) {
            throw IllegalArgumentException("PremiumHelper: RateDialog is not configured")
        }
        // The AppLovin MREC id is required only when ADS_PROVIDER holds exactly "APPLOVIN".
        if (params[PremiumConfig.ADS_PROVIDER.key] == "APPLOVIN") {
            if (params[PremiumConfig.APPLOVIN_MREC_ID.key].isNullOrEmpty()) {
                throw IllegalArgumentException("PremiumHelper: AppLovin MREC unit ID is not defined")
            }
        }

        // builder.f cannot be null here, because the first check threw otherwise. The arguments
        // are positional, so their order must follow the constructor.
        val configuration = PremiumHelperConfiguration(
            builder.f!!, builder.g, null, builder.b, builder.c, null,
            null, builder.d, builder.e, false, false, builder.h, builder.i, builder.j, builder.a
        )

        // Start PremiumHelper only once
        if (e_2.E == null) {
            // The null check is repeated inside the lock so that two threads passing the outer
            // check do not both build an instance. The start timestamp is recorded only when the
            // tracker has data, and e_2.e runs only after the instance is stored in e_2.E.
            synchronized(premiumHelperCompanion) {
                if (e_2.E == null) {
                    val startupData = StartupPerformanceTracker.a_2.a().a
                    startupData?.setPhStartTimestamp(System.currentTimeMillis())
                    val instance = e_2(this, configuration)
                    e_2.E = instance
                    e_2.e(instance)
                }
            }
        }

        // Debug builds use a test SKU for the main offer
        val premiumHelper = e_2.a_2.a()
        val mainSkuKey = PremiumConfig.MAIN_SKU.key
        val premiumConfig = premiumHelper.i
        if (premiumConfig.configuration.isDebugMode) {
            // The two literals join to "debug_test_premium_v1_trial_7d_yearly". That name replaces
            // the MAIN_SKU value in the override store and is registered as a TestSku under the
            // same name in premiumHelper.r.j.
            val debugSku = "debug_" + "test_premium_v1_trial_7d_yearly"
            premiumConfig.overrideStore.values.put(mainSkuKey, debugSku)
            premiumHelper.r.j.put(debugSku, SkuCatalog.TestSku(debugSku))
        } else {
            // In a non-debug configuration the main SKU stays as configured, and only this warning
            // text is passed on.
            premiumHelper.f().c("You are using the debug-only method on the PRODUCTION build. Please make sure you remove all test code!")
        }
    }

}
