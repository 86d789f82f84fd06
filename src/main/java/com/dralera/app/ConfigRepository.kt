package com.dralera.app

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class ConfigRepository {
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Reads Firestore config/app. Returns null when the document is missing or the read fails, so
     * the caller shows its error state. Missing fields become empty values; a plan without an id
     * is skipped.
     */
    suspend fun getConfig(): AppConfig? {
        return try {
            val doc = firestore.collection("config").document("app").get().await()
            if (!doc.exists()) return null
            // Firestore returns whole numbers as Long, so days and price are read as Number.
            val plans = (doc.get("plans") as? List<*>).orEmpty().mapNotNull { item ->
                val p = item as? Map<*, *> ?: return@mapNotNull null
                Plan(
                    id = p["id"] as? String ?: return@mapNotNull null,
                    label = p["label"] as? String ?: "",
                    days = (p["days"] as? Number)?.toInt() ?: 0,
                    price = (p["price"] as? Number)?.toInt() ?: 0
                )
            }
            val wallets = doc.get("wallets") as? Map<*, *>
            AppConfig(
                plans = plans,
                wallets = Wallets(
                    bkash = wallets?.get("bkash") as? String ?: "",
                    nagad = wallets?.get("nagad") as? String ?: "",
                    other = wallets?.get("other") as? String ?: ""
                ),
                noticeText = doc.getString("noticeText") ?: ""
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read config/app", e)
            null
        }
    }

    companion object {
        private const val TAG = "ConfigRepository"
    }
}
