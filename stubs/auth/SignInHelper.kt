// Stands in for Google's sign-in service (Google Play services: the Google account sign-in behind
// Credential Manager, the Drive authorization and the OAuth tokens behind GoogleAccountCredential),
// which does not run on this host. It signs in one local account and hands out a token.
package auth

import android.content.Context
import androidx.credentials.CredentialManager
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import java.util.UUID

/**
 * The sign-in service for [context]'s app, with one local account. Its state is kept in the app's
 * own preferences file "local_sign_in", as Play services keeps it across restarts: signed in from
 * [signIn] (or an authorization) until [signOut].
 */
class SignInHelper(context: Context) {

    private val state = context.getSharedPreferences("local_sign_in", Context.MODE_PRIVATE)

    /** The OAuth access token of the signed-in account, or null while signed out. */
    val accessToken: String?
        get() = state.getString(ACCESS_TOKEN, null)

    /** Signs the local account in (a no-op when it already is) and answers its Google ID credential. */
    suspend fun signIn(request: SignInRequest): GoogleIdTokenCredential = signInLocalAccount()

    /** [signIn] for callers outside a coroutine. */
    fun signInLocalAccount(): GoogleIdTokenCredential {
        // Once made, the access token never expires or refreshes until signOut, unlike Google's
        // OAuth tokens.
        if (accessToken == null) {
            // Both tokens are random strings, not Google-signed JWTs, so anything that decodes or
            // verifies the ID token would reject it, and SERVER_CLIENT_ID plays no part.
            state.edit()
                .putString(ACCESS_TOKEN, "local-access-" + UUID.randomUUID())
                .putString(ID_TOKEN, "local-id-" + UUID.randomUUID())
                .apply()
        }
        return GoogleIdTokenCredential.Builder()
            .setId(EMAIL)
            .setIdToken(state.getString(ID_TOKEN, null)!!)
            .setDisplayName(DISPLAY_NAME)
            .setGivenName(GIVEN_NAME)
            .setFamilyName(FAMILY_NAME)
            .build()
    }

    /** Signs the account out; its tokens are no longer handed out. */
    fun signOut() {
        state.edit().clear().apply()
    }

    companion object {
        /** The local account: its e-mail is also its Google ID, as Google's are. */
        const val EMAIL = "local.user@example.com"
        const val GIVEN_NAME = "Local"
        const val FAMILY_NAME = "User"
        const val DISPLAY_NAME = "$GIVEN_NAME $FAMILY_NAME"

        /** The OAuth web client id the app asks Google ID tokens for; the local service issues them to any. */
        const val SERVER_CLIENT_ID = "local-web-client.apps.googleusercontent.com"

        private const val ACCESS_TOKEN = "access_token"
        private const val ID_TOKEN = "id_token"

        /** In place of `CredentialManager.create(context)`: sign-in and sign-out go to this service. */
        @JvmStatic
        fun getCredentialManager(context: Context): CredentialManager = LocalCredentialManager(context)

        /** In place of `Identity.getAuthorizationClient(context)`. */
        @JvmStatic
        fun getAuthorizationClient(context: Context): AuthorizationClient = LocalAuthorizationClient(context)

        /** In place of `GoogleAccountCredential.usingOAuth2(context, scopes)`: its token comes from here. */
        @JvmStatic
        fun usingOAuth2(context: Context, scopes: Collection<String>): GoogleAccountCredential =
            LocalAccountCredential(context, scopes)
    }
}

/** What a caller asks [SignInHelper.signIn] for: there is one local account, so it carries nothing. */
class SignInRequest
