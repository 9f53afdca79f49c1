/*
 * Registers an email with Firebase Auth and sends it a verification message: it signs out, deletes
 * any account that the fixed password opens, then creates the account afresh and mails that new
 * user.
 */
package auth

import app.util2.LogUtil
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import kotlinx.coroutines.tasks.await

object EmailAuth {

    // 使用邮箱注册，此时用户状态为未验证模式
    suspend fun sendVerificationEmail(email: String) {
        val tag = "JTEmailAuth"
        try {
            LogUtil.debug(tag, "sendEmail")
            val password = "123456"
            val auth = Firebase.auth
            auth.signOut()
            try {
                // The failure is ignored, so an email with no account, or a different password,
                // still goes on to creation.
                auth.signInWithEmailAndPassword(email, password).await()
            } catch (ignored: Exception) {
            }
            val currentUser = auth.currentUser
            currentUser?.delete()?.await()
            auth.createUserWithEmailAndPassword(email, password).await()
            auth.currentUser!!.sendEmailVerification().await()
            LogUtil.debug(tag, "Verification email sent to $email: success")
        } catch (e: Exception) {
            LogUtil.error(tag, "Verification email sent to $email: fail, reason: $e")
            throw e
        }
    }
}
