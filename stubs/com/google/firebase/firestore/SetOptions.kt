// Stand-in for Cloud Firestore's SetOptions: merge() for DocumentReference.set of the FirebaseFirestore stand-in.
package com.google.firebase.firestore

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        private val MERGE = SetOptions(true)

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}
