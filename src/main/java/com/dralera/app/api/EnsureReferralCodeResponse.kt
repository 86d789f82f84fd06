package com.dralera.app.api

/** POST ensureReferralCode 응답: { referralCode } */
data class EnsureReferralCodeResponse(
    val referralCode: String?
)
