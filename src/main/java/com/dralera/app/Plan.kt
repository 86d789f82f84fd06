/*
 * Subscription plan with an identifier, label, duration in days and price.
 */
package com.dralera.app

data class Plan(
    val id: String,
    val label: String,
    val days: Int,
    val price: Int
)
