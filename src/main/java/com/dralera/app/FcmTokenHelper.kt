package com.dralera.app

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Stores this installation's FCM token on users/{uid}, so that support replies can be pushed to
 * the user.
 */
object FcmTokenHelper {
    private const val TAG = "FcmTokenHelper"

    fun refreshAndSaveToken() {
        // Signed out there is no user document to write to.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { token ->
                // Merge keeps the other fields of the user document.
                FirebaseFirestore.getInstance().collection("users").document(uid)
                    .set(mapOf("fcmToken" to token), SetOptions.merge())
                    .addOnFailureListener { e -> Log.e(TAG, "Failed to save FCM token", e) }
            }
            // A missing token only means no pushes; the screens go on.
            .addOnFailureListener { e -> Log.e(TAG, "Failed to get FCM token", e) }
    }
}
