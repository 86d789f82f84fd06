/*
 * Carries plan ID, transaction ID and optional provider for a payment request.
 */
package com.dralera.app.api

data class CreatePaymentRequest(
    val planId: String,
    val transactionId: String,
    val provider: String?
)
