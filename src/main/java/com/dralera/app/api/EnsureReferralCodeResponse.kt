package com.dralera.app.api

/** POST ensureReferralCode response: { referralCode } */
data class EnsureReferralCodeResponse(
    val referralCode: String?
)
