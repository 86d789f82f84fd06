/*
 * Shows the signed-in user's referral code and an invite link built from it, with buttons to copy
 * the code or share the link. onCreate wires the buttons and then starts loadReferralCode, which
 * fetches the code off the main thread and writes it into tvReferralCode. Copy and share later
 * read the code back from that text view, so the view's text is the only place the code is kept.
 * Every failure path shows the dash "—", and both actions treat the dash as "no code".
 */
package com.dralera.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dralera.app.api.RetrofitClient
import com.dralera.app.databinding.ActivityInviteBinding
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * InviteActivity — Invite & Earn.
 * Fetches referral code from backend, displays it and an invite link.
 */
class InviteActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything reads it.
     */
    private lateinit var binding: ActivityInviteBinding

    companion object {
        private const val TAG = "InviteActivity"
        /**
         * The referral code is appended as a query parameter, so code ABC12 gives
         * INVITE_BASE_URL?ref=ABC12.
         */
        private const val INVITE_BASE_URL = "https://app.example/invite"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInviteBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.invite_earn_title)

        binding.btnCopyCode.setOnClickListener { copyReferralCode() }
        binding.btnShareLink.setOnClickListener { shareInviteLink() }
        binding.btnBack.setOnClickListener { finish() }

        loadReferralCode()
    }

    /**
     * The action bar's up arrow closes the screen, the same as btnBack.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * When signed out, no request is made and share is disabled. The copy button stays enabled,
     * but copyReferralCode ignores the dash.
     */
    private fun loadReferralCode() {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            binding.tvReferralCode.text = "—"
            binding.tvInviteLink.text = getString(R.string.subscribe_sign_in_required)
            binding.btnShareLink.isEnabled = false
            return
        }

        // The coroutine is tied to the activity's lifecycle, so it is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch {
            try {
                // The request runs on the IO dispatcher. The result comes back to the main thread,
                // where the views below are updated.
                val resp = withContext(Dispatchers.IO) {
                    RetrofitClient.referralApi.ensureReferralCode()
                }
                if (resp.isSuccessful) {
                    // A successful response with no body or no code shows the dash but still
                    // enables share. shareInviteLink then rejects the dash with a toast.
                    val code = resp.body()?.referralCode ?: "—"
                    binding.tvReferralCode.text = code
                    val link = "$INVITE_BASE_URL?ref=$code"
                    binding.tvInviteLink.text = link
                    binding.btnShareLink.isEnabled = true
                } else {
                    binding.tvReferralCode.text = "—"
                    binding.tvInviteLink.text = getString(R.string.subscribe_connection_failed)
                    binding.btnShareLink.isEnabled = false
                }
            } catch (e: Exception) {
                Log.e(TAG, "ensureReferralCode failed", e)
                binding.tvReferralCode.text = "—"
                binding.tvInviteLink.text = getString(R.string.subscribe_connection_failed)
                binding.btnShareLink.isEnabled = false
            }
        }
    }

    private fun copyReferralCode() {
        // Reads the code shown on screen, so nothing is copied until loading succeeds.
        val code = binding.tvReferralCode.text?.toString()?.trim() ?: return
        if (code.isEmpty() || code == "—") return
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("referral", code)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, getString(R.string.invite_earn_copied), Toast.LENGTH_SHORT).show()
    }

    private fun shareInviteLink() {
        // Returns early with a toast while the view is empty or shows the dash.
        val code = binding.tvReferralCode.text?.toString()?.trim() ?: ""
        if (code.isEmpty() || code == "—") {
            Toast.makeText(this, getString(R.string.subscribe_connection_failed), Toast.LENGTH_SHORT).show()
            return
        }
        val inviteUrl = "$INVITE_BASE_URL?ref=$code"
        // The code and URL fill the string resource's first and second format arguments.
        val text = getString(R.string.invite_earn_share_text, code, inviteUrl)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_earn_share_title))
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // The chooser lets the user pick the sharing app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.invite_earn_share)))
    }
}
