/*
 * Hosts a ticket-list fragment and lets the signed-in user open a new support ticket. onCreate
 * inflates the binding, places SupportListFragment in the container on first creation only, asks
 * for notification permission on Android 13 and later, and calls
 * FcmTokenHelper.refreshAndSaveToken. The floating button opens a two-field dialog. A non-empty
 * subject and message go to createTicket. It writes a ticket document to support_tickets and, only
 * once that write succeeds, adds the message as the first entry in the ticket's messages
 * subcollection. It then opens SupportChatActivity with the new id.
 */
package com.dralera.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dralera.app.databinding.ActivitySupportBinding
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Support: ticket list + FAB to create ticket.
 */
class SupportActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any click listener can read it.
     */
    private lateinit var binding: ActivitySupportBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.fabCreateTicket.setOnClickListener { showCreateTicketDialog() }

        // After a configuration change the fragment manager restores the existing fragment, so
        // replacing it again would throw away that restored instance and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, SupportListFragment())
                .commit()
        }
        requestNotificationPermission()
        FcmTokenHelper.refreshAndSaveToken()
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older devices
        // skip the request, as do devices that already granted it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                200
            )
        }
    }

    /**
     * Builds the dialog views in code. Both fields sit in one vertical LinearLayout passed to
     * setView.
     */
    fun showCreateTicketDialog() {
        val subjectInput = EditText(this).apply {
            hint = getString(R.string.support_subject_hint)
            setPadding(48, 48, 48, 24)
        }
        val messageInput = EditText(this).apply {
            hint = getString(R.string.support_message_hint)
            setPadding(48, 24, 48, 48)
            minLines = 3
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(subjectInput)
            addView(messageInput)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.support_create_ticket)
            .setView(layout)
            .setPositiveButton(R.string.support_submit) { _, _ ->
                val subject = subjectInput.text.toString().trim()
                val message = messageInput.text.toString().trim()
                // The values are trimmed first, so a blank or whitespace-only field closes the
                // dialog without creating anything or showing any feedback.
                if (subject.isNotEmpty() && message.isNotEmpty()) {
                    createTicket(subject, message)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun createTicket(subject: String, message: String) {
        // With no signed-in user this returns without writing and without telling the user.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // A user without an email address is stored with an empty userEmail string.
        val email = FirebaseAuth.getInstance().currentUser?.email ?: ""
        // document() with no argument generates a random id on the client. That means ticketRef.id
        // is known before the write and can be reused for the messages path and the chat intent.
        val ticketRef = FirebaseFirestore.getInstance().collection("support_tickets").document()
        // Both timestamps use serverTimestamp, so the server fills them in at commit and they
        // start out equal.
        val ticketData = hashMapOf(
            "userId" to uid,
            "userEmail" to email,
            "subject" to subject,
            "status" to "open",
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        )
        ticketRef.set(ticketData)
            .addOnSuccessListener {
                // Runs only inside the ticket's success callback, so no message is written for a
                // ticket whose own write failed.
                ticketRef.collection("messages").add(
                    hashMapOf(
                        "senderId" to uid,
                        "senderRole" to "user",
                        "text" to message,
                        "createdAt" to FieldValue.serverTimestamp()
                    )
                ).addOnSuccessListener {
                    Toast.makeText(this, R.string.support_ticket_created, Toast.LENGTH_SHORT).show()
                    // Calling finish removes this screen, so pressing back in the chat does not
                    // return to it.
                    startActivity(Intent(this, SupportChatActivity::class.java).putExtra("ticketId", ticketRef.id))
                    finish()
                }.addOnFailureListener { e ->
                    Log.e("SupportActivity", "createTicket first message failed", e)
                    // By this point the ticket document is already stored. The user stays on this
                    // screen.
                    Toast.makeText(this, R.string.subscribe_connection_failed, Toast.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener { e ->
                Log.e("SupportActivity", "createTicket failed", e)
                Toast.makeText(this, R.string.subscribe_connection_failed, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Uses the same "ticketId" extra key that SupportChatActivity reads in onCreate.
     */
    fun openChat(ticketId: String) {
        startActivity(Intent(this, SupportChatActivity::class.java).putExtra("ticketId", ticketId))
    }
}
