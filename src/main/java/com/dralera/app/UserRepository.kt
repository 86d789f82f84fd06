package com.dralera.app

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

/**
 * Ensures user documents exist in Firestore with required fields.
 * Document ID = UID. Merges: uid, email, name, lastLoginAt, and createdAt only on first creation.
 */
class UserRepository {

    companion object {
        private const val TAG = "UserRepository"
        private const val FIELD_UID = "uid"
        private const val FIELD_NAME = "name"
        private const val FIELD_EMAIL = "email"
        private const val FIELD_CREATED_AT = "createdAt"
        private const val FIELD_LAST_LOGIN_AT = "lastLoginAt"
    }

    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Create user document if not exists; update lastLoginAt (and optionally name/email) if exists.
     * Does NOT overwrite createdAt when document already exists.
     * Returns true when the document did not exist before.
     */
    suspend fun createOrUpdateUser(uid: String, name: String?, email: String?): Boolean {
        try {
            val userRef = firestore.collection("users").document(uid)
            val snapshot = userRef.get().await()
            val isNewUser = !snapshot.exists()

            val updates = buildMap<String, Any?> {
                put(FIELD_UID, uid)
                put(FIELD_NAME, name)
                put(FIELD_EMAIL, email)
                put(FIELD_LAST_LOGIN_AT, Timestamp.now())
                // createdAt is sent only when no document was read; the merge leaves an existing
                // createdAt untouched.
                if (!snapshot.exists()) {
                    put(FIELD_CREATED_AT, Timestamp.now())
                }
            }
            // Null name or email is dropped, so the merge keeps the stored value instead of
            // clearing it.
            val safeUpdates: Map<String, Any> = updates.filterValues { it != null }
                .mapValues { (_, v) -> v!! }

            // Merge writes only the listed keys; other fields in the document are kept.
            userRef.set(safeUpdates, SetOptions.merge()).await()
            Log.d(TAG, "User doc updated: $uid isNewUser=$isNewUser")
            return isNewUser
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create/update user", e)
            // Logged and rethrown, so callers still see Firestore and network failures.
            throw e
        }
    }
}
