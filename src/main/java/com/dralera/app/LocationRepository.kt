/*
 * Keeps one current mock location in a StateFlow for observers and writes each setLocation call to
 * the "fake_gps" preferences. The flow starts at 0,0,0 with accuracy 5. It shows the stored
 * location only after loadLastLocation copies it in.
 */
package com.dralera.app

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds and persists the current mock location.
 * Uses SharedPreferences for simple persistence; StateFlow for observation.
 */
class LocationRepository(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("fake_gps", Context.MODE_PRIVATE)

    private val _currentLocation = MutableStateFlow(
        MockLocation(0.0, 0.0, 0.0, 5f)
    )
    val currentLocation: StateFlow<MockLocation> = _currentLocation.asStateFlow()

    fun setLocation(lat: Double, lng: Double, alt: Double = 0.0, accuracy: Float = 5f) {
        val loc = MockLocation(lat, lng, alt, accuracy)
        _currentLocation.value = loc
        // Doubles are saved as raw long bits because SharedPreferences has no double type, which
        // keeps full precision. apply writes asynchronously, after the flow has already updated.
        prefs.edit()
            .putLong("lat", java.lang.Double.doubleToRawLongBits(lat))
            .putLong("lng", java.lang.Double.doubleToRawLongBits(lng))
            .putLong("alt", java.lang.Double.doubleToRawLongBits(alt))
            .putFloat("accuracy", accuracy)
            .apply()
    }

    /**
     * Missing keys decode to 0.0 and accuracy 5f, which matches the flow's initial value.
     */
    fun getLastLocation(): MockLocation {
        val lat = java.lang.Double.longBitsToDouble(
            prefs.getLong("lat", java.lang.Double.doubleToRawLongBits(0.0))
        )
        val lng = java.lang.Double.longBitsToDouble(
            prefs.getLong("lng", java.lang.Double.doubleToRawLongBits(0.0))
        )
        val alt = java.lang.Double.longBitsToDouble(
            prefs.getLong("alt", java.lang.Double.doubleToRawLongBits(0.0))
        )
        val acc = prefs.getFloat("accuracy", 5f)
        return MockLocation(lat, lng, alt, acc)
    }

    fun loadLastLocation() {
        _currentLocation.value = getLastLocation()
    }
}
