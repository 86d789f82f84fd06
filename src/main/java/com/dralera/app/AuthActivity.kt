package com.dralera.app

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dralera.app.databinding.DialogReferralCodeBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/** The launcher: email sign-in and sign-up, then the map. */
class AuthActivity : AppCompatActivity() {

    private lateinit var authRepo: AuthRepository
    private lateinit var tilEmail: TextInputLayout
    private lateinit var tilPassword: TextInputLayout
    private lateinit var etEmail: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnEmailAuth: MaterialButton
    private var isSignUp = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authRepo = AuthRepository(this)
        // Firebase keeps the user signed in across starts, so this screen is skipped for them.
        if (FirebaseAuth.getInstance().currentUser != null) {
            goToMain()
            return
        }
        setContentView(R.layout.activity_auth)
        tilEmail = findViewById(R.id.tilEmail)
        tilPassword = findViewById(R.id.tilPassword)
        etEmail = findViewById(R.id.etEmail)
        etPassword = findViewById(R.id.etPassword)
        btnEmailAuth = findViewById(R.id.btnEmailAuth)

        findViewById<MaterialButtonToggleGroup>(R.id.authModeToggle).addOnButtonCheckedListener { _, checkedId, isChecked ->
            // The group also reports the button being unchecked; only the newly checked one sets
            // the mode.
            if (!isChecked) return@addOnButtonCheckedListener
            isSignUp = checkedId == R.id.btnModeSignUp
            btnEmailAuth.setText(if (isSignUp) R.string.auth_sign_up else R.string.auth_sign_in)
        }
        btnEmailAuth.setOnClickListener { submitEmailAuth() }
        findViewById<MaterialButton>(R.id.btnForgotPassword).setOnClickListener { sendPasswordReset() }
    }

    private fun submitEmailAuth() {
        val email = etEmail.text.toString().trim()
        val password = etPassword.text.toString()
        // Errors from the last attempt are cleared, so only the current fault shows.
        tilEmail.error = null
        tilPassword.error = null
        when {
            email.isEmpty() -> { tilEmail.error = getString(R.string.auth_email_required); return }
            password.isEmpty() -> { tilPassword.error = getString(R.string.auth_password_required); return }
            // The length rule applies only to new passwords; existing ones are Firebase's to judge.
            isSignUp && password.length < 6 -> { tilPassword.error = getString(R.string.auth_password_min); return }
        }
        // Disabled while the request runs, so a second tap cannot sign up the same email twice.
        btnEmailAuth.isEnabled = false
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val auth = FirebaseAuth.getInstance()
                val result = if (isSignUp) auth.createUserWithEmailAndPassword(email, password).await()
                else auth.signInWithEmailAndPassword(email, password).await()
                val user = result.user ?: throw IllegalStateException("No user")
                val isNewUser = withContext(Dispatchers.IO) {
                    UserRepository().createOrUpdateUser(user.uid, user.displayName, user.email)
                }
                authRepo.saveAuthState(user.uid, user.displayName.orEmpty(), user.email.orEmpty())
                if (isNewUser) showReferralDialog() else goToMain()
            } catch (e: Exception) {
                Log.e(TAG, "Email auth failed", e)
                // A sign-in that got past Firebase but not the user document is undone, so the next
                // start does not skip this screen for it.
                FirebaseAuth.getInstance().signOut()
                Toast.makeText(this@AuthActivity, e.message ?: "Failed", Toast.LENGTH_LONG).show()
                btnEmailAuth.isEnabled = true
            }
        }
    }

    private fun sendPasswordReset() {
        val email = etEmail.text.toString().trim()
        tilEmail.error = null
        if (email.isEmpty()) {
            tilEmail.error = getString(R.string.auth_forgot_enter_email)
            return
        }
        FirebaseAuth.getInstance().sendPasswordResetEmail(email)
            .addOnSuccessListener { Toast.makeText(this, R.string.auth_forgot_sent, Toast.LENGTH_LONG).show() }
            .addOnFailureListener { e -> Toast.makeText(this, e.message ?: "Failed", Toast.LENGTH_LONG).show() }
    }

    /** Offered once, to a new user: a friend's code now, or Skip straight on to the map. */
    private fun showReferralDialog() {
        val dialogBinding = DialogReferralCodeBinding.inflate(layoutInflater)
        // Not cancelable: Back would leave the user signed in on this screen with no way on.
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).setCancelable(false).create()
        dialogBinding.btnSkip.setOnClickListener {
            dialog.dismiss()
            goToMain()
        }
        dialogBinding.btnSubmit.setOnClickListener { applyReferralCode(dialogBinding, dialog) }
        dialog.show()
    }

    /** Sends the code as SubscribeActivity does; only success moves on. */
    private fun applyReferralCode(dialogBinding: DialogReferralCodeBinding, dialog: Dialog) {
        val code = dialogBinding.etReferralCode.text?.toString()?.trim()
        if (code.isNullOrEmpty()) {
            Toast.makeText(this, R.string.invite_earn_invalid_code, Toast.LENGTH_SHORT).show()
            return
        }
        dialogBinding.btnSubmit.isEnabled = false
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A refused code keeps the dialog open, so the user can correct it or skip.
                if (SubscribeActivity.sendReferralCode(this@AuthActivity, code)) {
                    dialog.dismiss()
                    goToMain()
                }
            } finally {
                dialogBinding.btnSubmit.isEnabled = true
            }
        }
    }

    private fun goToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finished so Back from the map leaves the app instead of returning here.
        finish()
    }

    companion object {
        private const val TAG = "AuthActivity"
    }
}
