/*
 * Declares one suspending POST to createPaymentRequest; callers receive Retrofit's Response and
 * check status themselves.
 */
package com.dralera.app.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface PaymentApi {

    @POST("createPaymentRequest")
    suspend fun createPaymentRequest(
        @Body body: CreatePaymentRequest
    ): Response<CreatePaymentResponse>
}
