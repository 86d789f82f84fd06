// Stand-in for Cloud Firestore's FirebaseFirestoreException: a failed write of the FirebaseFirestore
// stand-in; the message starts with the code's name.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(message: String, val code: Code) : FirebaseException(message) {
    enum class Code { NOT_FOUND, PERMISSION_DENIED }
}
