/*
 * Immutable value holding a mock location's coordinates, altitude and accuracy.
 */
package com.dralera.app

data class MockLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val accuracy: Float
)
