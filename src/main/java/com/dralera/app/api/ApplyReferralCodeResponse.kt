/*
 * Reply to applying a referral code; every field may be absent.
 */
package com.dralera.app.api

data class ApplyReferralCodeResponse(
    val success: Boolean?,
    val code: String?,
    val message: String?
)
