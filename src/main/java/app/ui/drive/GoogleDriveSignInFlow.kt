/*
 * Signs a user in with a Google account through the Credential Manager and passes the result to
 * the GoogleDrive screen. The invoke operator builds a Google ID request and waits for the chosen
 * credential. It rebuilds a GoogleIdTokenCredential from the credential's data bundle, stores the
 * resulting DriveAccount on the screen and in its preferences, and then calls
 * authorizeDriveAccess. All screen work, including the toast and finish, runs on the main
 * dispatcher. A thrown exception, an unexpected credential type or a bundle without an id or token
 * all end with the screen being finished.
 */
package app.ui.drive

import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import auth.SignInHelper
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.example.voicerecorder.screens.drive.GoogleDrive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GoogleDriveSignInFlow(
    private val credentialManager: CredentialManager,
    private val activity: GoogleDrive,
    private val drive: GoogleDrive
) {
    /**
     * Suspends while the credential picker is shown, so it must be called from a coroutine. It
     * returns normally whether or not sign-in succeeded, because every exception is caught below.
     */
    suspend operator fun invoke() {
        try {
            Log.d("GOOGLE_DRIVE_ACTIVITY", "logging use in...")

            // Filtering by authorized accounts is off, so every Google account on the device is
            // offered, not only ones that signed in before. The server client id sets the audience
            // the ID token is issued for.
            GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(SignInHelper.SERVER_CLIENT_ID)
                .build().let {
                GetCredentialRequest(listOf(it)).let { request ->
                    credentialManager.getCredential(
                        activity,
                        request
                    ).let { response ->
                        withContext(Dispatchers.Main) {
                            // The toast, finish and the screen's account fields are all touched
                            // inside this block, which is why it runs on the main dispatcher.
                            response.credential.let { credential ->
                                // Check if credential is of type Google ID
                                if (credential is CustomCredential && credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                                    // Build the Google ID token credential from the data bundle
                                    val data = credential.data
                                    // The bundle is read key by key. id and idToken are asserted
                                    // non-null, so a bundle lacking either throws. That exception
                                    // is wrapped as a parsing exception and reaches the outer
                                    // catch, which finishes the screen.
                                    val idCredential = try {
                                        val id = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID")
                                        val idToken = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN")
                                        val displayName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME")
                                        val familyName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_FAMILY_NAME")
                                        val givenName = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_GIVEN_NAME")
                                        // API 33 and above use the typed getParcelable overload,
                                        // while older releases only have the untyped one.
                                        val profilePictureUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                            data.getParcelable("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI", Uri::class.java)
                                        } else {
                                            data.getParcelable<Uri>("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PROFILE_PICTURE_URI")
                                        }
                                        val phoneNumber = data.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_PHONE_NUMBER")
                                        GoogleIdTokenCredential(id!!, idToken!!, displayName, familyName, givenName, profilePictureUri, phoneNumber)
                                    } catch (e: Exception) {
                                        throw GoogleIdTokenParsingException(e)
                                    }

                                    // The account id becomes the value later stored as the user
                                    // email. A missing display name is stored as an empty string.
                                    idCredential.let { cred ->

                                        drive.account = DriveAccount(
                                            cred.id,
                                            cred.displayName ?: "",
                                            cred.profilePictureUri.toString(),
                                            cred.idToken
                                        )

                                        Log.d("GOOGLE_DRIVE_ACTIVITY", cred.toString())

                                        // drive.account must be assigned first, because this block
                                        // reads the email, name, photo and token back from it. The
                                        // same object is passed to authorizeDriveAccess after the
                                        // preference edits are queued with apply.
                                        drive.account.apply {
                                            drive.preferences.prefs.edit()
                                                .putString("userEmail", email)
                                                .putString("USER_NAME", displayName)
                                                .putString("user_image_path", photoUri)
                                                .putString("user_id_token", token)
                                                .apply()

                                            drive.authorizeDriveAccess(this)
                                        }
                                    }
                                } else {
                                    // Any other credential type is not thrown as an error: the
                                    // user sees a toast and the screen closes.
                                    Toast.makeText(drive, "could not sign you in! please try again later", Toast.LENGTH_SHORT).show()
                                    // Catch any unrecognized credential type here
                                    Log.d("GOOGLE_DRIVE_ACTIVITY", "invalid credentials")
                                    drive.finish()
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d("GOOGLE_DRIVE_ACTIVITY", "FAILURE : $ex")
            // finish is called on the main dispatcher because this catch may run on whatever
            // thread the failing call used.
            withContext(Dispatchers.Main) {
                ex.printStackTrace()
                drive.finish()
            }
        }
    }
}
