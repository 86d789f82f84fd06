package com.dralera.app

/** User-facing wallet numbers. */
data class Wallets(
    val bkash: String,
    val nagad: String,
    val other: String
)
