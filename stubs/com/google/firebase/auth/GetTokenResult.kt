// Stand-in for Firebase Auth's GetTokenResult: an ID token issued by the FirebaseAuth stand-in.
package com.google.firebase.auth

class GetTokenResult internal constructor(val token: String?)
