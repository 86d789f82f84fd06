package com.dralera.app.api

import com.google.gson.annotations.SerializedName

/**
 * verifyAndActivate request. Fields: uid, transaction_id, plan.
 */
data class VerifyRequest(
    @SerializedName("uid") val uid: String,
    @SerializedName("transaction_id") val transactionId: String,
    @SerializedName("plan") val plan: String
)
