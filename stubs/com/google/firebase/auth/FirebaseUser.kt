// Stand-in for Firebase Auth's FirebaseUser: an email account of the FirebaseAuth stand-in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(val uid: String, val email: String?) {

    /** Email accounts have no display name. */
    val displayName: String? = null

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult(FirebaseAuth.getInstance().idToken(uid, forceRefresh)))
}
