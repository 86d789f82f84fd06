// Stand-in for Cloud Firestore's CollectionReference: a collection of the in-memory FirebaseFirestore stand-in.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class CollectionReference internal constructor(firestore: FirebaseFirestore, val path: String) :
    Query(firestore, path, emptyList(), emptyList(), null) {

    /** A new document with a generated 20-character id (nothing is written yet). */
    fun document(): DocumentReference = document(FirebaseFirestore.newId())

    fun document(documentPath: String): DocumentReference = firestore.document("$path/$documentPath")

    /** Writes [data] to a new document with a generated id. */
    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val ref = document()
        val write = ref.set(data) // already complete: the stand-in writes at once
        return if (write.isSuccessful) Tasks.forResult(ref) else Tasks.forException(write.exception!!)
    }
}
