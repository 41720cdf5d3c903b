/*
 * Handles an authorization result for a GoogleDrive screen. It either launches the resolution
 * intent through the screen's launcher, or records the user as authorized and starts the Drive
 * service for the account.
 */
package app.ui.drive

import android.util.Log
import androidx.activity.result.IntentSenderRequest
import com.example.voicerecorder.screens.drive.GoogleDrive
import com.google.android.gms.auth.api.identity.AuthorizationResult

class DriveAuthorizationCallback(
    private val drive: GoogleDrive,
    private val account: DriveAccount
) : (AuthorizationResult) -> Unit {
    override fun invoke(authorizationResult: AuthorizationResult) {
        if (authorizationResult.hasResolution()) {
            Log.d("SETTINGS_ACTIVITY", "addOnSuccessListener")
            val pendingIntent = authorizationResult.pendingIntent
            val intentSender = pendingIntent?.intentSender
            // Throws NullPointerException if a result that has a resolution carries no pending
            // intent.
            val request = IntentSenderRequest.Builder(intentSender!!).build()
            drive.intentSenderLauncher.launch(request)
        } else {
            Log.d("GOOGLE_DRIVE_ACTIVITY", "Access already granted")
            // The flag is saved before initDriveService, so it is stored even if service setup
            // fails.
            drive.preferences.prefs.edit()
                .putBoolean("is_user_authorized", true)
                .apply()
            drive.initDriveService(account)
        }
    }
}
