package com.dralera.app

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.auth.FirebaseAuth

/**
 * Keeps the signed-in account in SharedPreferences, so screens read it without waiting on
 * FirebaseAuth. googleSub holds the Firebase uid, the id of the user's users/{uid} document.
 */
class AuthRepository(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("fake_gps_auth", Context.MODE_PRIVATE)

    /** Empty strings, never null, mean signed out. */
    data class AuthState(
        val displayName: String,
        val email: String,
        val googleSub: String
    )

    fun getAuthState(): AuthState = AuthState(
        displayName = prefs.getString(KEY_DISPLAY_NAME, "") ?: "",
        email = prefs.getString(KEY_EMAIL, "") ?: "",
        googleSub = prefs.getString(KEY_GOOGLE_SUB, "") ?: ""
    )

    fun saveAuthState(googleSub: String, displayName: String, email: String) {
        // apply() updates the in-memory values at once, so the next screen already reads them.
        prefs.edit()
            .putString(KEY_GOOGLE_SUB, googleSub)
            .putString(KEY_DISPLAY_NAME, displayName)
            .putString(KEY_EMAIL, email)
            .apply()
    }

    fun clearAuthState() {
        prefs.edit().clear().apply()
        // Signing out too, or AuthActivity would find the Firebase user and skip straight back to
        // the map.
        FirebaseAuth.getInstance().signOut()
    }

    companion object {
        private const val KEY_GOOGLE_SUB = "google_sub"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_EMAIL = "email"
    }
}
