package com.dralera.app.api

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs HTTP status code and response body when the server returns a non-2xx response.
 */
class FailureLoggingInterceptor : Interceptor {

    /**
     * Non-2xx responses are logged here and still passed back unchanged, so callers handle
     * failures themselves.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (!response.isSuccessful) {
            // peekBody buffers a copy, so the caller can still read the original body.
            // Long.MAX_VALUE means no size cap.
            val body = response.peekBody(Long.MAX_VALUE).string()
            Log.e(TAG, "HTTP ${response.code} ${response.message} | ${request.url} | body=$body")
        }
        return response
    }

    companion object {
        private const val TAG = "ApiFailure"
    }
}
