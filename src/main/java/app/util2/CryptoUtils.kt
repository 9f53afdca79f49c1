/*
 * Hashes text to a lowercase hex MD5 string, and RSA-encrypts text under a Base64 X.509 public
 * key, returning Base64 ciphertext.
 */
package app.util2

import android.util.Base64
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

internal object CryptoUtils {
    fun md5(text: String): String {
        val messageDigest: MessageDigest
        try {
            messageDigest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw IllegalStateException(e)
        }
        val hexString = StringBuilder()
        // Kotlin's toByteArray encodes as UTF-8, so the same text always hashes the same way.
        val digestBinary = messageDigest.digest(text.toByteArray())
        for (b in digestBinary) {
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            // Pads single-digit bytes: 0x0A gives "a", written as "0a", so the result is always 32
            // characters.
            if (hex.length == 1) {
                hexString.append("0")
            }
            hexString.append(hex)
        }
        return hexString.toString()
    }

    @Suppress("SameParameterValue")
    fun rsaEncrypt(text: String, publicKey: String): String {
        val publicKeyDecoded = Base64.decode(publicKey, Base64.DEFAULT)
        val keyFactory = KeyFactory.getInstance("RSA")
        val publicKeySpec = X509EncodedKeySpec(publicKeyDecoded)
        val key = keyFactory.generatePublic(publicKeySpec) as RSAPublicKey
        // With PKCS1 padding the input may be at most the key size in bytes minus 11, for example
        // 245 bytes for a 2048-bit key; longer text makes doFinal throw.
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // Base64.DEFAULT inserts line breaks in the output.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.DEFAULT)
    }
}
