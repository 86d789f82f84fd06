// Stand-in for Cloud Firestore: an in-memory document store (documents by path, subcollections,
// queries, snapshot listeners on the main thread), seeded from firestore-seed.json on the class
// path, with the one security rule the app meets: only a support ticket's owner writes under it.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.security.SecureRandom
import java.util.Date

class FirebaseFirestore private constructor() {

    private val lock = Any()
    private val docs = HashMap<String, Map<String, Any?>>()  // document path -> data (never mutated)
    private val watches = ArrayList<Watch<*>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    init {
        FirebaseFirestore::class.java.getResourceAsStream("/firestore-seed.json")?.use { input ->
            val seed = JsonParser.parseString(input.readBytes().toString(Charsets.UTF_8)).asJsonObject
            for ((path, data) in seed.entrySet()) {
                @Suppress("UNCHECKED_CAST")
                docs[path] = fromJson(data) as Map<String, Any?>
            }
        }
    }

    fun collection(path: String): CollectionReference {
        require(segments(path).size % 2 == 1) { "Invalid collection reference: $path" }
        return CollectionReference(this, path.trim('/'))
    }

    fun document(path: String): DocumentReference {
        require(segments(path).size % 2 == 0) { "Invalid document reference: $path" }
        return DocumentReference(this, path.trim('/'))
    }

    // ---- used by the references, queries and snapshots ----

    internal fun readDocument(path: String): DocumentSnapshot =
        synchronized(lock) { DocumentSnapshot(path.substringAfterLast('/'), docs[path]) }

    internal fun runQuery(query: Query): QuerySnapshot = synchronized(lock) {
        val prefix = query.collectionPath + "/"
        val children = docs.filterKeys { it.startsWith(prefix) && it.indexOf('/', prefix.length) < 0 }
        QuerySnapshot(query.apply(children.map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }))
    }

    /** set / set(merge) / update / delete: [change] maps the stored data (null: missing) to the new (null: delete). */
    internal fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> =
        synchronized(lock) {
            val old = docs[path]
            var failure: FirebaseFirestoreException? = null
            val new = try {
                change(old)
            } catch (e: FirebaseFirestoreException) {
                failure = e
                null
            }
            // A denied write is never applied here, so no listener ever sees it. Firestore instead
            // applies a write locally at once, fires listeners with it, and reverts it when the
            // server's rules reject it.
            if (!allowed(path, new)) {
                return Tasks.forException(
                    FirebaseFirestoreException(
                        "PERMISSION_DENIED: Missing or insufficient permissions.",
                        FirebaseFirestoreException.Code.PERMISSION_DENIED
                    )
                )
            }
            if (failure != null) return Tasks.forException(failure)
            if (new == null) docs.remove(path) else docs[path] = new
            for (watch in watches) watch.check()
            // The write is already applied, and its Task already complete, when this returns. In
            // Firestore, a write's Task completes only once the server acknowledges the write.
            Tasks.forResult(null)
        }

    /** Registers a listener: a first snapshot now, then one after every write that changes [state]. */
    internal fun <T> watch(
        read: () -> T,
        state: (T) -> Any?,
        listener: (T?, FirebaseFirestoreException?) -> Unit
    ): ListenerRegistration = synchronized(lock) {
        Watch(read, state, listener).also {
            watches.add(it)
            it.check()
        }
    }

    /** The project's security rule: support_tickets/{id} and everything under it belong to the ticket's userId. */
    private fun allowed(path: String, newData: Map<String, Any?>?): Boolean {
        val segments = path.split('/')
        if (segments[0] != "support_tickets") return true
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return false
        val stored = docs["support_tickets/" + segments[1]]
        val owner = stored?.get("userId") ?: if (segments.size == 2) newData?.get("userId") else null
        return owner == uid
    }

    private inner class Watch<T>(
        private val read: () -> T,
        private val state: (T) -> Any?,
        private val listener: (T?, FirebaseFirestoreException?) -> Unit
    ) : ListenerRegistration {
        @Volatile
        private var active = true
        private var last: Any? = Unset

        /** Called with the lock held. */
        fun check() {
            val snapshot = read()
            val current = state(snapshot)
            if (current == last) return
            last = current
            mainHandler.post { if (active) listener(snapshot, null) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { watches.remove(this) }
        }
    }

    private object Unset

    companion object {
        private val INSTANCE by lazy { FirebaseFirestore() }
        private val RANDOM = SecureRandom()
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        @JvmStatic
        fun getInstance(): FirebaseFirestore = INSTANCE

        internal fun newId() = String(CharArray(20) { ID_CHARS[RANDOM.nextInt(ID_CHARS.length)] })

        private fun segments(path: String) = path.trim('/').split('/').filter { it.isNotEmpty() }

        /** Values as Firestore stores them: whole numbers Long, other numbers Double, Dates as Timestamps. */
        internal fun normalize(value: Any?, now: Timestamp): Any? = when (value) {
            is FieldValue -> now
            is Int, is Short, is Byte -> (value as Number).toLong()
            is Float -> value.toDouble()
            is Date -> Timestamp(value)
            is Map<*, *> -> value.entries.associateTo(LinkedHashMap()) { (k, v) -> k.toString() to normalize(v, now) }
            is List<*> -> value.map { normalize(it, now) }
            is Array<*> -> value.map { normalize(it, now) }
            else -> value
        }

        /** A copy for callers, so that they can't change stored data. */
        internal fun copy(value: Any?): Any? = when (value) {
            is Map<*, *> -> value.entries.associateTo(HashMap()) { (k, v) -> k.toString() to copy(v) }
            is List<*> -> value.mapTo(ArrayList()) { copy(it) }
            else -> value
        }

        /** A field by name; a dotted name reaches into maps. [Missing] when absent. */
        internal fun lookup(data: Map<String, Any?>, field: String): Any? {
            var current: Any? = data
            for (part in field.split('.')) {
                val map = current as? Map<*, *> ?: return Missing
                if (!map.containsKey(part)) return Missing
                current = map[part]
            }
            return current
        }

        internal object Missing

        /** Firestore's order of values: null, booleans, numbers, timestamps, strings, lists, maps. */
        internal fun compareValues(a: Any?, b: Any?): Int {
            val rank = rank(a).compareTo(rank(b))
            if (rank != 0) return rank
            return when (a) {
                is Boolean -> a.compareTo(b as Boolean)
                is Long -> if (b is Long) a.compareTo(b) else a.toDouble().compareTo((b as Number).toDouble())
                is Number -> a.toDouble().compareTo((b as Number).toDouble())
                is Timestamp -> a.compareTo(b as Timestamp)
                is String -> a.compareTo(b as String)
                else -> 0
            }
        }

        internal fun valuesEqual(a: Any?, b: Any?): Boolean =
            if (a is Number && b is Number) compareValues(a, b) == 0 else a == b

        private fun rank(v: Any?) = when (v) {
            null -> 0
            is Boolean -> 1
            is Number -> 2
            is Timestamp -> 3
            is String -> 4
            is List<*> -> 5
            else -> 6
        }

        private fun fromJson(e: JsonElement): Any? = when {
            e.isJsonNull -> null
            e.isJsonObject -> e.asJsonObject.entrySet().associateTo(LinkedHashMap()) { (k, v) -> k to fromJson(v) }
            e.isJsonArray -> e.asJsonArray.map { fromJson(it) }
            e.asJsonPrimitive.isBoolean -> e.asBoolean
            e.asJsonPrimitive.isNumber -> e.asString.let { s ->
                if (s.any { it == '.' || it == 'e' || it == 'E' }) s.toDouble() else s.toLong()
            }
            else -> e.asString
        }
    }
}
