// Stand-in for Cloud Firestore's ListenerRegistration: stops a snapshot listener of the FirebaseFirestore stand-in.
package com.google.firebase.firestore

interface ListenerRegistration {
    /** No snapshot reaches the listener after this. */
    fun remove()
}
