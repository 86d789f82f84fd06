package com.dralera.app.api

/**
 * Response from createPaymentRequest.
 */
data class CreatePaymentResponse(
    val success: Boolean?,
    val requestId: String?,
    val message: String?
)
