// Stands in for the OAuth token service behind GoogleAccountCredential (GoogleAuthUtil.getToken on
// Play services, which does not run on this host): the token comes from the local sign-in service.
package auth

import android.content.Context
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import java.io.IOException

/**
 * The real [GoogleAccountCredential] (it signs each Drive request with `Authorization: Bearer`)
 * for [scopes], whose token is the local account's while it is signed in.
 */
class LocalAccountCredential(context: Context, scopes: Collection<String>) :
    GoogleAccountCredential(context, "oauth2:" + scopes.joinToString(" ")) {

    /**
     * The token comes from SignInHelper, not from GoogleAuthUtil.getToken as in
     * GoogleAccountCredential.
     */
    override fun getToken(): String =
        SignInHelper(context).accessToken ?: throw IOException("The local Google account is not signed in")
}
