package com.dralera.app

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (README): launches the launcher activity through the manifest's MAIN/LAUNCHER
 * intent under Robolectric, with the functions stand-in running, and prints what the screen shows.
 * Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val activity = AppDriver.launch()
        AppDriver.settle()
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> println("[field] ${view.text}" + (view.hint?.let { " (hint: $it)" } ?: ""))
            is TextView -> if (view.text.isNotBlank()) println("[${view.javaClass.simpleName}] ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
