/*
 * Declares a suspending POST to verifyAndActivate, whose relative path resolves against
 * RetrofitClient's base URL.
 */
package com.dralera.app.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface VerifyApi {

    @POST("verifyAndActivate")
    suspend fun verifyAndActivate(
        @Body body: VerifyRequest
    ): Response<VerifyResponse>
}
