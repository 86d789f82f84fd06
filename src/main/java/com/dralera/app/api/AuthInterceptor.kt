package com.dralera.app.api

import android.util.Log
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the ID token to API calls. Uses cached token first.
 * Force refresh only when no token available.
 */
class AuthInterceptor : Interceptor {

    companion object {
        private const val TAG = "AuthInterceptor"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking holds the OkHttp thread until the token arrives; the cached token is tried
        // first.
        var token: String? = runBlocking { TokenProvider.getIdToken(forceRefresh = false) }
        if (token == null) {
            token = runBlocking { TokenProvider.getIdToken(forceRefresh = true) }
        }
        // With no token the request still goes out, without an Authorization header.
        if (token == null) {
            Log.e(TAG, "No token available - request will likely get 401")
        }
        val request = chain.request().newBuilder().apply {
            token?.let { addHeader("Authorization", "Bearer $it") }
        }.build()
        return chain.proceed(request)
    }
}
