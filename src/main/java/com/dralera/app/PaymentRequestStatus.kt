/*
 * Snapshot of one payment request as read from Firestore.
 */
package com.dralera.app

data class PaymentRequestStatus(
    val requestId: String?,
    val status: String,
    val planId: String?,
    val transactionId: String?,
    val createdAt: Long?
)
