// Stand-in for PremiumHelper's preferences (R8 name h8.a_2) and configuration reader (h8.b_2),
// which no registry serves. Nothing here stores or reads a purchase.
package h8

import android.content.Context
import android.content.SharedPreferences
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration
import premiumconfig.PremiumConfig

/** The SDK's own preferences. */
class a_2(context: Context) {

    val preferences: SharedPreferences =
        context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    /** Stores the answer given in the rate dialog ("positive" or "negative"). */
    fun n(rateIntent: String) {
        preferences.edit().putString("rate_intent", rateIntent).apply()
    }

    /** Stores a flag such as "intro_complete". */
    fun o(value: Boolean, key: String) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object a_3 {
        /** Reads a stored text, or [defaultValue]. */
        fun a(preferences: a_2, key: String, defaultValue: String): String =
            preferences.preferences.getString(key, defaultValue) ?: defaultValue
    }
}

/**
 * Reads the values of the [PremiumHelperConfiguration]: an override first, then the value the
 * Application set, else the key's default.
 */
class b_2(val configuration: PremiumHelperConfiguration) {

    /** The same configuration under its R8 name. */
    val b: PremiumHelperConfiguration get() = configuration

    /** Values that replace the configured ones (a debug build's test SKU). */
    val overrideStore = OverrideStore()

    /** Values set at run time over the configured ones. */
    class OverrideStore {
        val values = HashMap<String, String>()
    }

    /** The value of [key], converted to the type of its default. */
    @Suppress("UNCHECKED_CAST")
    fun <T> i(key: PremiumConfig<T>): T {
        val text = overrideStore.values[key.key] ?: configuration.configMap[key.key]
            ?: return key.defaultValue
        return when (val defaultValue = key.defaultValue) {
            is Boolean -> text.toBoolean()
            is Long -> text.toLongOrNull() ?: defaultValue
            is Int -> text.toIntOrNull() ?: defaultValue
            is Enum<*> -> defaultValue.javaClass.enumConstants.firstOrNull { (it as Enum<*>).name == text }
                ?: defaultValue
            else -> text
        } as T
    }

    /** The value of an enum key. */
    fun <T : Enum<T>> h(key: PremiumConfig<T>): T = i(key)

    companion object {
        /** Whether the main screen's exit may offer the rate dialog. */
        val C = PremiumConfig.RATE_DIALOG_ON_EXIT
        /** How the rate dialog decides to show. */
        val w = PremiumConfig.RATE_DIALOG_MODE
        val y = PremiumConfig.PRIVACY_URL
        val z = PremiumConfig.TERMS_URL
    }
}
