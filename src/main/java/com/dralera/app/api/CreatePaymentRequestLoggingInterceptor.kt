/*
 * Logs only calls whose URL contains createPaymentRequest, recording header presence, status code
 * and a body excerpt; other requests pass through unchanged, and failures are logged then
 * rethrown.
 */
package com.dralera.app.api

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs createPaymentRequest calls for debugging.
 */
class CreatePaymentRequestLoggingInterceptor : Interceptor {

    companion object {
        private const val TAG = "PaymentRequestDebug"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        if (!url.contains("createPaymentRequest")) return chain.proceed(request)

        // Only whether the header exists is logged, never the token itself.
        val hasToken = request.header("Authorization") != null
        Log.d(TAG, "createPaymentRequest: requestUrl=$url hasToken=$hasToken")

        return try {
            val response = chain.proceed(request)
            // peekBody copies the body without consuming it, so callers can still read the
            // returned response; Long.MAX_VALUE leaves the copy uncapped, and only 500 characters
            // are logged.
            val bodyStr = response.peekBody(Long.MAX_VALUE).string()
            val truncated = bodyStr.take(500)
            Log.d(TAG, "createPaymentRequest: statusCode=${response.code} responseBody=$truncated")
            response
        } catch (e: Exception) {
            Log.e(TAG, "createPaymentRequest: exception", e)
            throw e
        }
    }
}
