// Stands in for Credential Manager's Google sign-in provider (Play services or the system's
// credential service, neither of which runs on this host): Google sign-in and sign-out through the
// real androidx.credentials API go to the local sign-in service, SignInHelper.
package auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.provider.Settings
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PrepareGetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import java.util.concurrent.Executor

/**
 * A [CredentialManager] whose every Google sign-in answers the local account's Google ID token
 * credential, and whose credential-state clearing signs it out. Saving credentials and prepared
 * requests are not offered, as a device without a provider answers.
 */
class LocalCredentialManager(private val context: Context) : CredentialManager {

    override fun getCredentialAsync(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        // Ignores the request and the cancellation signal: unlike Credential Manager, no picker
        // shows and no error or cancel comes back, and the local account's credential always does.
        val credential = SignInHelper(context).signInLocalAccount()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun getCredentialAsync(
        context: Context,
        pendingGetCredentialHandle: PrepareGetCredentialResponse.PendingGetCredentialHandle,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        executor.execute { callback.onError(GetCredentialUnsupportedException(UNSUPPORTED)) }
    }

    override fun prepareGetCredentialAsync(
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException>
    ) {
        executor.execute { callback.onError(GetCredentialUnsupportedException(UNSUPPORTED)) }
    }

    override fun createCredentialAsync(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException(UNSUPPORTED)) }
    }

    override fun clearCredentialStateAsync(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        // Clearing signs the local account out, where Credential Manager passes the clearing on to
        // the credential providers.
        SignInHelper(context).signOut()
        executor.execute { callback.onResult(null) }
    }

    /**
     * Opens the main settings screen, not the credential provider settings that Credential
     * Manager's intent opens.
     */
    override fun createSettingsPendingIntent(): PendingIntent =
        PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_SETTINGS), PendingIntent.FLAG_IMMUTABLE)

    private companion object {
        const val UNSUPPORTED = "The local sign-in service only signs in its Google account"
    }
}
