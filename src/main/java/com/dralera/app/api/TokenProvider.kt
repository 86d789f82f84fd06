package com.dralera.app.api

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

/**
 * Firebase Auth ID Token for API Authorization: Bearer.
 */
object TokenProvider {

    private const val TAG = "TokenProvider"

    /**
     * Returns ID token for current user, or null if there is no user or the request fails.
     */
    suspend fun getIdToken(forceRefresh: Boolean = false): String? {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            Log.w(TAG, "getIdToken: currentUser is null")
            return null
        }
        // Any failure is caught and becomes null, like having no user, so callers cannot tell
        // these cases apart.
        return try {
            // forceRefresh=true asks Firebase for a new token instead of a cached one.
            val result = user.getIdToken(forceRefresh).await()
            result.token?.also {
                Log.d(TAG, "getIdToken: token obtained (forceRefresh=$forceRefresh)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "getIdToken failed", e)
            null
        }
    }
}
