// Stand-in for Firebase Auth: email/password accounts, the signed-in user and ID tokens, all kept in
// memory by this class. Tasks complete at once; their listeners run on the main thread (Task API).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class FirebaseAuth private constructor() {

    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = HashMap<String, Account>()      // email (lower case) -> account
    private val tokenOwners = HashMap<String, String>()    // ID token -> uid
    private val currentTokens = HashMap<String, String>()  // uid -> newest ID token

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val key = email.trim().lowercase()
        val account = accounts[key]
        return when {
            !EMAIL.matches(key) -> Tasks.forException(badEmail())
            account == null -> Tasks.forException(userNotFound())
            account.password != password -> Tasks.forException(
                FirebaseAuthInvalidCredentialsException(
                    "ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password."
                )
            )
            else -> {
                currentUser = account.user
                Tasks.forResult(AuthResult(account.user))
            }
        }
    }

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val key = email.trim().lowercase()
        return when {
            !EMAIL.matches(key) -> Tasks.forException(badEmail())
            accounts.containsKey(key) -> Tasks.forException(
                FirebaseAuthUserCollisionException(
                    "ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."
                )
            )
            password.length < 6 -> Tasks.forException(
                FirebaseAuthWeakPasswordException(
                    "ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]"
                )
            )
            else -> {
                val user = FirebaseUser(randomId(28), key)
                accounts[key] = Account(user, password)
                currentUser = user
                Tasks.forResult(AuthResult(user))
            }
        }
    }

    /**
     * No email is sent in this stub: success only means that the address has an account, whereas
     * Firebase sends a password-reset email to it.
     */
    @Synchronized
    fun sendPasswordResetEmail(email: String): Task<Void> {
        val key = email.trim().lowercase()
        return when {
            !EMAIL.matches(key) -> Tasks.forException(badEmail())
            !accounts.containsKey(key) -> Tasks.forException(userNotFound())
            else -> Tasks.forResult(null)
        }
    }

    fun signOut() {
        currentUser = null
    }

    /** For the functions stand-in: the uid an ID token was issued to, or null for an unknown token. */
    @Synchronized
    fun uidForIdToken(token: String): String? = tokenOwners[token]

    /** Backs FirebaseUser.getIdToken: a fresh token when forced or none yet, else the current one. */
    @Synchronized
    internal fun idToken(uid: String, forceRefresh: Boolean): String {
        val current = currentTokens[uid]
        if (current != null && !forceRefresh) return current
        // The token is a random string that never expires, unlike Firebase, whose ID tokens are
        // signed JWTs that expire after an hour.
        val token = "idtoken." + randomId(48)
        tokenOwners[token] = uid
        currentTokens[uid] = token
        return token
    }

    private fun badEmail() =
        FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.")

    private fun userNotFound() = FirebaseAuthInvalidUserException(
        "ERROR_USER_NOT_FOUND",
        "There is no user record corresponding to this identifier. The user may have been deleted."
    )

    companion object {
        private val INSTANCE = FirebaseAuth()
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val RANDOM = SecureRandom()
        private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        @JvmStatic
        fun getInstance(): FirebaseAuth = INSTANCE

        private fun randomId(length: Int) = String(CharArray(length) { CHARS[RANDOM.nextInt(CHARS.length)] })
    }
}
