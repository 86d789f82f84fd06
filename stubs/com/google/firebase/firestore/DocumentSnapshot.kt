// Stand-in for Cloud Firestore's DocumentSnapshot: one document as read from the in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore

import com.google.firebase.Timestamp

class DocumentSnapshot internal constructor(val id: String, internal val stored: Map<String, Any?>?) {

    fun exists(): Boolean = stored != null

    /** A copy of the fields, or null when the document is missing. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>?
        get() = FirebaseFirestore.copy(stored) as Map<String, Any>?

    /** A field's value (a dotted name reaches into maps), or null. */
    fun get(field: String): Any? {
        val data = stored ?: return null
        val value = FirebaseFirestore.lookup(data, field)
        return if (value === FirebaseFirestore.Companion.Missing) null else FirebaseFirestore.copy(value)
    }

    fun getString(field: String): String? = get(field) as? String

    fun getBoolean(field: String): Boolean? = get(field) as? Boolean

    fun getTimestamp(field: String): Timestamp? = get(field) as? Timestamp
}
