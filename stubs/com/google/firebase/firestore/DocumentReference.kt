// Stand-in for Cloud Firestore's DocumentReference: one document of the in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {

    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = firestore.collection("$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.readDocument(path))

    /** Replaces the document with [data]; FieldValue.serverTimestamp() becomes the write's time. */
    fun set(data: Map<String, Any?>): Task<Void> = firestore.write(path) { _ -> stored(data) }

    /** With SetOptions.merge(): writes only the keys of [data] (maps merged key by key), keeps the rest. */
    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> = firestore.write(path) { old ->
        if (options.merge && old != null) merge(old, stored(data)) else stored(data)
    }

    /** Sets one field of an existing document; fails with NOT_FOUND when it is missing. */
    fun update(field: String, value: Any?): Task<Void> = firestore.write(path) { old ->
        if (old == null) {
            throw FirebaseFirestoreException(
                "NOT_FOUND: No document to update: $path",
                FirebaseFirestoreException.Code.NOT_FOUND
            )
        }
        LinkedHashMap(old).apply { put(field, FirebaseFirestore.normalize(value, Timestamp.now())) }
    }

    fun delete(): Task<Void> = firestore.write(path) { null }

    fun addSnapshotListener(listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration =
        firestore.watch({ firestore.readDocument(path) }, { it.stored }, listener)

    @Suppress("UNCHECKED_CAST")
    private fun stored(data: Map<String, Any?>) =
        FirebaseFirestore.normalize(data, Timestamp.now()) as Map<String, Any?>

    private fun merge(old: Map<String, Any?>, new: Map<String, Any?>): Map<String, Any?> {
        val result = LinkedHashMap(old)
        for ((key, value) in new) {
            val before = result[key]
            @Suppress("UNCHECKED_CAST")
            result[key] = if (before is Map<*, *> && value is Map<*, *>) {
                merge(before as Map<String, Any?>, value as Map<String, Any?>)
            } else value
        }
        return result
    }
}
