/*
 * Signs users into Firebase with a Google ID token obtained through Credential Manager, or
 * anonymously. The Rx entry point launches a coroutine in the fragment's lifecycle scope and runs
 * signIn on the IO dispatcher. signIn clears any existing session, requests a credential, checks
 * its type and exchanges the token with Firebase. It then builds SocialUserInfo from the Firebase
 * user and the token's sub claim. Failures reach the emitter as ErrorCodeException, with user
 * cancellation mapped to its own code.
 */
package auth

import account2.SocialUserInfo
import android.app.Activity
import android.content.Context
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.errors.ErrorCodeException
import app.res.StringIds
import app.util2.LogUtil
import kotlinx.coroutines.Dispatchers
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

object GoogleAuth {

    suspend fun signInWithGoogleToken(auth: FirebaseAuth, token: String): FirebaseUser? {
        // The second argument is the access token; only the ID token is passed.
        val credential = GoogleAuthProvider.getCredential(token, null)
        return auth.signInWithCredential(credential).await().user
    }

    suspend fun signIn(activity: Activity): SocialUserInfo? {
        val auth = FirebaseAuth.getInstance()
        val credentialManager = CredentialManager.create(activity.baseContext)
        if (auth.currentUser != null) {
            // A signed-in Firebase user is signed out and credential state cleared before a new
            // credential is requested.
            clearCredentials(auth, credentialManager)
        }
        val result = requestCredential(activity, credentialManager)
        val googleIdTokenCredential = parseGoogleIdCredential(result.credential)
        // A null Firebase user makes the whole result null, which observeSignIn turns into an
        // error.
        val user =
            signInWithGoogleToken(auth, googleIdTokenCredential.idToken)
                ?: return null
        // The id comes from the token's sub claim rather than the Firebase uid; name, photo URL
        // and email come from the Firebase user and may be null.
        return SocialUserInfo("google")
            .setId(getSubjectFromToken(googleIdTokenCredential.idToken))
            .setName(user.displayName)
            .setUrl(user.photoUrl?.toString())
            .setEmail(user.email)

    }

    suspend fun signInAnonymously2() {
        val tag = "JTGoogleAuth"
        val auth = FirebaseAuth.getInstance()
        // Any signed-in user, anonymous or not, makes this return at once, so an existing session
        // is never replaced.
        if (auth.currentUser != null) {
            return
        }
        LogUtil.debug(tag, "signInAnonymously")
        try {
            auth.signInAnonymously().await()
        } catch (e: Throwable) {
            LogUtil.errorWithThrowable(tag, "signInAnonymously fail", e)
            // Rethrown after logging so the caller still sees the failure.
            throw e
        }
        LogUtil.debug(tag, "signInAnonymously success")
    }

    /** Signs in with Google from [fragment], as [createSignInFlow]. */
    fun login(fragment: Fragment): Observable<SocialUserInfo> = createSignInFlow(fragment)

    fun createSignInFlow(fragment: Fragment): Observable<SocialUserInfo> {
        // Each subscription starts its own sign-in; nothing runs until subscribe.
        return Observable.create { emitter -> observeSignIn(fragment, emitter) }
    }

    fun observeSignIn(fragment: Fragment, emitter: ObservableEmitter<SocialUserInfo>) {
        val tag = "JTGoogleAuth"
        fragment.lifecycleScope.launch {
            LogUtil.debug(tag, "signInObservable")
            var user: SocialUserInfo?
            try {
                // Only signIn runs on IO; the launch stays on the lifecycle scope's main
                // dispatcher, so the emitter is called there.
                user = withContext(Dispatchers.IO) { signIn(fragment.requireActivity()) }
                    ?: throw RuntimeException("signInWithCredential failure")
            } catch (e: Throwable) {
                LogUtil.errorWithThrowable(tag, "signInObservable fail", e)
                // Once the emitter is disposed, the failure is only logged.
                if (!emitter.isDisposed()) {
                    if (e is GetCredentialCancellationException) {
                        // Cancelling the credential picker maps to code -122; any other throwable
                        // is wrapped as is.
                        emitter.onError(ErrorCodeException(-122))
                    } else {
                        emitter.onError(ErrorCodeException(e))
                    }
                }
                return@launch
            }
            LogUtil.debug(tag, "signInObservable success:$user")
            // On success exactly one item is emitted, followed by completion.
            emitter.onNext(user)
            emitter.onComplete()
        }
    }

    fun parseGoogleIdCredential(credential: Credential): GoogleIdTokenCredential {
        // Check if credential is of type Google ID
        if (credential is CustomCredential
            && credential.type ==
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        ) {
            // Create Google ID Token
            val googleIdTokenCredential =
                GoogleIdTokenCredential.createFrom(credential.data)
            return googleIdTokenCredential
        } else {
            // Any other credential type ends the sign-in with this exception.
            throw RuntimeException("Credential is not of type Google ID!")
        }
    }

    suspend fun clearCredentials(
        auth: FirebaseAuth,
        credentialManager: CredentialManager
    ) {
        // Firebase is signed out first, then the Credential Manager state is cleared.
        auth.signOut()
        val clearCredentialStateRequest = ClearCredentialStateRequest()
        credentialManager.clearCredentialState(clearCredentialStateRequest)
    }

    suspend fun requestCredential(
        context: Context,
        credentialManager: CredentialManager
    ): GetCredentialResponse {
        // The server client id is read from string resources and passed to the Google sign-in
        // option.
        val serverClientId = context.getString(StringIds.server_client_id)
        val googleIdOption: GetSignInWithGoogleOption = GetSignInWithGoogleOption.Builder(serverClientId).build()

        val request: GetCredentialRequest =
            GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build()
        // Suspends until the user picks an account or cancels; cancellation throws
        // GetCredentialCancellationException, which observeSignIn maps to its own code.
        return credentialManager.getCredential(
            context,
            request
        )
    }

    /**
     * Reads the sub claim from the JWT payload, the second dot-separated part; a token with fewer
     * than two parts throws IndexOutOfBoundsException and a payload without sub throws
     * JSONException.
     */
    fun getSubjectFromToken(token: String): String {
        val parts = token.split(".")
        val decodedString =
            String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), Charsets.UTF_8)
        val jsonObject = JSONObject(decodedString)
        return jsonObject.getString("sub")
    }
}
