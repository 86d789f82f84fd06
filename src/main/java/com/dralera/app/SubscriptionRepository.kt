/*
 * Tracks each user's subscription, read from the users collection in Firestore and mirrored into
 * private SharedPreferences under uid-keyed entries. refreshSubscriptionStatus fetches and caches
 * the end date, ban flag and fetch time, falling back to the cache on any failure;
 * getSubscriptionStatusCached reads only the cache.
 */
package com.dralera.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.Date

class SubscriptionRepository(context: Context) {
    private val firestore = FirebaseFirestore.getInstance()
    private val prefs: SharedPreferences =
        context.getSharedPreferences("fake_gps_subscription", Context.MODE_PRIVATE)

    data class SubscriptionStatus(
        val isActive: Boolean,
        val subscriptionEnd: Date?,
        val cachedAt: Long,
        val isBanned: Boolean = false
    )

    /**
     * A stored end of 0 means no end date and missing entries read as 0 or false, so an uncached
     * user is inactive and not banned.
     */
    fun getSubscriptionStatusCached(uid: String): SubscriptionStatus {
        val endMs = prefs.getLong(keyEnd(uid), 0L)
        val cachedAt = prefs.getLong(keyCachedAt(uid), 0L)
        val isBanned = prefs.getBoolean(keyBanned(uid), false)
        val end = if (endMs > 0L) Date(endMs) else null
        // Activity is recomputed against the current clock, so a cached end date that has passed
        // reads as inactive without a refresh.
        val isActive = !isBanned && end?.after(Date()) == true
        return SubscriptionStatus(isActive, end, cachedAt, isBanned)
    }

    suspend fun refreshSubscriptionStatus(uid: String): SubscriptionStatus {
        return try {
            val doc = firestore.collection(COLLECTION_USERS)
                .document(uid)
                .get()
                .await()

            val end = doc.getTimestamp(FIELD_SUBSCRIPTION_END)?.toDate()
            val isBanned = doc.getBoolean(FIELD_IS_BANNED) ?: false
            val isActive = !isBanned && end?.after(Date()) == true

            // apply writes asynchronously; a null end is stored as 0, which the cached reader
            // treats as no end date.
            prefs.edit()
                .putLong(keyEnd(uid), end?.time ?: 0L)
                .putLong(keyCachedAt(uid), System.currentTimeMillis())
                .putBoolean(keyBanned(uid), isBanned)
                .apply()

            SubscriptionStatus(
                isActive = isActive,
                subscriptionEnd = end,
                cachedAt = System.currentTimeMillis(),
                isBanned = isBanned
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch subscription", e)
            // Any exception falls back to the last cached values, or to inactive defaults if none
            // exist.
            getSubscriptionStatusCached(uid)
        }
    }

    private fun keyEnd(uid: String) = "sub_end_$uid"
    private fun keyCachedAt(uid: String) = "sub_cached_$uid"
    private fun keyBanned(uid: String) = "sub_banned_$uid"

    companion object {
        private const val TAG = "SubscriptionRepo"
        const val COLLECTION_USERS = "users"
        const val FIELD_SUBSCRIPTION_END = "subscriptionEnd"
        const val FIELD_IS_BANNED = "isBanned"
    }
}
