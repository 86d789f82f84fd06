// Stand-in for Cloud Firestore's Query: equality filters, ordering and a limit over a collection of
// the in-memory FirebaseFirestore stand-in, read once (get) or followed (addSnapshotListener).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

/**
 * Builds immutable equality-filtered, ordered and limited queries and evaluates them over the
 * in-memory store, dropping documents that lack a filtered or ordered field. Unlike Cloud
 * Firestore, which completes asynchronously, get() here returns a Task that has already completed.
 */
open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<Pair<String, Any?>>,
    private val orders: List<Pair<String, Direction>>,
    private val limitCount: Long?
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query =
        Query(firestore, collectionPath, filters + (field to FirebaseFirestore.normalize(value, Timestamp.now())), orders, limitCount)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, collectionPath, filters, orders + (field to direction), limitCount)

    fun limit(limit: Long): Query = Query(firestore, collectionPath, filters, orders, limit)

    fun get(): Task<QuerySnapshot> = Tasks.forResult(firestore.runQuery(this))

    fun addSnapshotListener(listener: (QuerySnapshot?, FirebaseFirestoreException?) -> Unit): ListenerRegistration =
        firestore.watch({ firestore.runQuery(this) }, { s -> s.documents.map { it.id to it.stored } }, listener)

    /** Filters, sorts and limits the documents of the collection. */
    internal fun apply(documents: List<DocumentSnapshot>): List<DocumentSnapshot> {
        val missing = FirebaseFirestore.Companion.Missing
        var result = documents.filter { doc ->
            val data = doc.stored!!
            filters.all { (field, value) ->
                val actual = FirebaseFirestore.lookup(data, field)
                actual !== missing && FirebaseFirestore.valuesEqual(actual, value)
            } && orders.all { (field, _) -> FirebaseFirestore.lookup(data, field) !== missing }
        }
        val idDirection = orders.lastOrNull()?.second ?: Direction.ASCENDING
        result = result.sortedWith { a, b ->
            for ((field, direction) in orders) {
                val c = FirebaseFirestore.compareValues(
                    FirebaseFirestore.lookup(a.stored!!, field),
                    FirebaseFirestore.lookup(b.stored!!, field)
                )
                if (c != 0) return@sortedWith if (direction == Direction.DESCENDING) -c else c
            }
            val c = a.id.compareTo(b.id)
            if (idDirection == Direction.DESCENDING) -c else c
        }
        return if (limitCount != null) result.take(limitCount.toInt()) else result
    }
}
