package com.dralera.app

/**
 * Firestore config/app as the subscribe screen uses it: plans, wallet numbers and a notice.
 */
data class AppConfig(
    val plans: List<Plan>,
    val wallets: Wallets,
    val noticeText: String
)
