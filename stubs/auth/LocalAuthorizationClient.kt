// Stands in for Google Identity's authorization service (Identity.getAuthorizationClient, served by
// Play services, which does not run on this host): scopes are granted to the local account at once.
package auth

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.identity.AuthorizationClient
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.android.gms.auth.api.identity.zbc
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * An [AuthorizationClient] that grants the requested scopes to the local account without a consent
 * screen, so its results never carry a resolution: authorizing signs the account in and answers
 * its access token.
 */
class LocalAuthorizationClient(private val context: Context) : AuthorizationClient {

    override fun authorize(request: AuthorizationRequest): Task<AuthorizationResult> {
        val signIn = SignInHelper(context)
        signIn.signInLocalAccount()
        return Tasks.forResult(result(signIn.accessToken!!, request.requestedScopes.map { it.scopeUri }))
    }

    /** The result of a consent screen; there is none here, so it is the signed-in account's grant. */
    override fun getAuthorizationResultFromIntent(intent: Intent?): AuthorizationResult {
        // Ignores the intent, which Play services reads the result from; this answers the stored
        // token with no granted scopes, or throws SIGN_IN_REQUIRED while signed out.
        val token = SignInHelper(context).accessToken
            ?: throw ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED))
        return result(token, emptyList())
    }

    /** Play services' key for the client's connection; no connection stands behind this one. */
    override fun getApiKey(): ApiKey<zbc> =
        throw UnsupportedOperationException("The local authorization client has no Play services connection")

    private fun result(accessToken: String, grantedScopes: List<String>) =
        AuthorizationResult(null, accessToken, null, grantedScopes, null, null)
}
