/*
 * Declares two suspending POST calls to the referral endpoints, each returning Retrofit's Response
 * wrapper for status checks.
 */
package com.dralera.app.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** ensureReferralCode, applyReferralCode. */
interface ReferralApi {

    /**
     * Sends no request body.
     */
    @POST("ensureReferralCode")
    suspend fun ensureReferralCode(): Response<EnsureReferralCodeResponse>

    @POST("applyReferralCode")
    suspend fun applyReferralCode(
        @Body body: ApplyReferralCodeRequest
    ): Response<ApplyReferralCodeResponse>
}
