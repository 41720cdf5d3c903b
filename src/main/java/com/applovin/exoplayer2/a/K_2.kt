/*
 * Serves as one callback object for four listener interfaces. It holds an untyped instance whose
 * real type depends on which interface the caller uses. invoke branches on cbMode: mode 0 forwards
 * to a_2.f0, and any other mode calls v on the listener. onPreferenceClick and onActivityResult
 * each cast instance to one fixed type, so the instance passed in must match the callback that
 * fires, or the cast throws ClassCastException. The activity-result path connects the Drive screen
 * to a Drive client and saves the signed-in account to preferences.
 */
package com.applovin.exoplayer2.a

import android.accounts.Account
import android.app.Activity
import android.util.Log

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener

import auth.SignInHelper
import com.applovin.exoplayer2.l.p_2
import com.example.voicerecorder.receivers.NetworkReceiver
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.zipoapps.premiumhelper.d_2

import java.util.Collections

/**
 * Shared callback; [cbMode] selects which listener body [invoke] runs.
 */
class K_2(
    private val instance: Any,
    private val cbMode: Int
) : p_2.a_2<Any>,
    ActivityResultCallback<ActivityResult>,
    OnPreferenceClickListener,
    u0.l_2.a_2<Any> {

    /**
     * Any cbMode other than 0 takes the second branch, so values such as 1 and 7 behave the same.
     */
    override fun invoke(listener: Any) {
        when (cbMode) {
            0 -> {

                a_2.f0(
                    instance as b_2.a_2,
                    listener as b_2
                )
            }

            else -> {
                with(listener as r0.t_2){
                    this.v(
                        instance as t0.b_2
                    )
                }
            }
        }

    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        return with(instance as com.zipoapps.premiumhelper.ui.settings.b_2){
            d_2.a()
            val currentActivity = this.requireContext()
            d_2.a_2.a(currentActivity)
            // Always reports the click as handled.
            return@with true
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        val instance = this.instance as GoogleDrive
        // Both checks are needed because every later step dereferences account with !!. A
        // cancelled result or a missing account goes to the else branch instead.
        if (result.resultCode == Activity.RESULT_OK && instance.account != null) {
            val email = Account(instance.account!!.email, "com.google")
            // The credential is limited to the DRIVE_FILE scope and is bound to this account
            // through selectedAccountName before the Drive client is built with it.
            val credential = SignInHelper.usingOAuth2(
                instance,
                Collections.singleton(com.google.api.services.drive.DriveScopes.DRIVE_FILE)
            )
            credential.selectedAccountName = email.name
            val googleDriveService: com.google.api.services.drive.Drive =
                com.google.api.services.drive.Drive.Builder(
                    NetHttpTransport(),
                    GsonFactory(),
                    credential
                )
                    .setRootUrl(app.recording.driveRootUrl())
                    .setApplicationName(instance.packageName)
                    .build()
            // The client is stored on the screen before the account is shown and any backup is
            // refreshed, so those later calls run after driveClient is set.
            instance.driveClient = googleDriveService
            instance.showAccountInfo(instance.account!!)
            // Each edit block applies its own change, so the backup flag, display name and email
            // are written as three separate edits.
            instance.preferences.prefs.edit { putBoolean("should_backup", true) }
            instance.preferences.prefs.edit {
                putString(
                    "USER_NAME", instance.account!!.displayName
                )
            }
            instance.preferences.prefs.edit {
                putString("userEmail", instance.account!!.email)
            }
            // A backup is refreshed right away only when the stored method equals 221 and the
            // current connection type is WIFI. In every other case only the receiver is
            // registered.
            if (instance.preferences.getBackupMethod() == 221) {
                if (NetworkReceiver.ConnectionTypeResolver.getConnectionType(instance) == NetworkReceiver.WIFI) {
                    instance.refreshBackupProcess()
                }
            }
            instance.registerConnectivityReceiver()
        } else {
            Log.d("GOOGLE_DRIVE_ACTIVITY", "RESULT NOT OK | account not initialized")
            // Any failed or cancelled result closes the screen without registering the
            // connectivity receiver.
            instance.finish()
        }
    }
}
