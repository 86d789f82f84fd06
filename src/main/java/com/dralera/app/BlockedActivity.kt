package com.dralera.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/** Shown instead of the map to a banned user; the only way out is to sign out. */
class BlockedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked)
        findViewById<View>(R.id.btnLogout).setOnClickListener {
            // Same order as MainActivity.doLogout: state cleared first, then a fresh task on the
            // sign-in screen.
            AuthRepository(this).clearAuthState()
            startActivity(Intent(this, AuthActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            })
            finish()
        }
    }
}
