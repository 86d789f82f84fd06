// Stand-in for Firebase Messaging: one registration token per installation (made once, then the same).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {

    private val installationToken = "fcm-" + UUID.randomUUID().toString().replace("-", "")

    val token: Task<String>
        get() = Tasks.forResult(installationToken)

    companion object {
        private val INSTANCE by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = INSTANCE
    }
}
