/*
 * Streams the newest payment request of one user as a flow, mapping each Firestore snapshot to a
 * PaymentRequestStatus or null; the listener lives only while the flow is collected.
 */
package com.dralera.app

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class PaymentRequestRepository {
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Ordering by createdAt descending with limit 1 means each emission reflects only the newest
     * request.
     */
    fun latestRequestFlow(uid: String): Flow<PaymentRequestStatus?> = callbackFlow {
        val registration = firestore.collection("payment_requests")
            .whereEqualTo("uid", uid)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(1)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    Log.e(TAG, "payment_requests listener error", error)
                    // Errors emit null, the same value as having no request, so collectors cannot
                    // tell the two apart.
                    trySend(null)
                    return@addSnapshotListener
                }

                val doc = snapshot?.documents?.firstOrNull()
                val data = doc?.data
                val result = if (doc == null || data == null) {
                    null
                } else {
                    PaymentRequestStatus(
                        requestId = doc.id,
                        status = data["status"] as? String ?: "",
                        planId = data["planId"] as? String,
                        transactionId = data["transactionId"] as? String,
                        createdAt = (data["createdAt"] as? Timestamp)?.toDate()?.time
                    )
                }
                trySend(result)
            }
        // Detaches the snapshot listener once the collector cancels.
        awaitClose { registration.remove() }
    }

    companion object {
        private const val TAG = "PaymentRequestRepo"
    }
}
