// Stand-in for Cloud Firestore's FieldValue: serverTimestamp(), which the FirebaseFirestore stand-in
// replaces with Timestamp.now() when it writes.
package com.google.firebase.firestore

class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp(): FieldValue = SERVER_TIMESTAMP
    }
}
