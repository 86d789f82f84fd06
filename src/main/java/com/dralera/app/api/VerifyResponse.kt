package com.dralera.app.api

import com.google.gson.annotations.SerializedName

/** verifyAndActivate response. */
data class VerifyResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("newSubscriptionEnd") val newSubscriptionEnd: String? = null
)
