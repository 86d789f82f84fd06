/*
 * Shows and sends the messages of one support ticket, named by the ticketId intent extra. Without
 * that extra, onCreate finishes at once. Otherwise it sets up the list, calls
 * FcmTokenHelper.refreshAndSaveToken, and attaches a live Firestore listener through loadMessages.
 * Each snapshot turns the messages subcollection, ordered by createdAt, into SupportMessage items
 * for the adapter. Sent messages therefore appear through the listener rather than being added
 * locally. sendMessage writes a user message and then sets the ticket's updatedAt. onDestroy
 * removes the registration kept in messagesListener.
 */
package com.dralera.app

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dralera.app.databinding.ActivitySupportChatBinding
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

/**
 * Chat screen for one support ticket.
 */
class SupportChatActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySupportChatBinding
    private lateinit var messagesAdapter: SupportMessageAdapter
    /**
     * Holds an empty string only until onCreate reads the extra. Every Firestore path in this
     * class is built from it.
     */
    private var ticketId: String = ""
    private var messagesListener: ListenerRegistration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The return leaves onCreate itself, so no listeners or views are set up for a missing id.
        ticketId = intent.getStringExtra("ticketId") ?: run {
            finish()
            return
        }

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnSend.setOnClickListener { sendMessage() }

        // A signed-out user leaves the adapter with an empty uid.
        val currentUid = FirebaseAuth.getInstance().currentUser?.uid ?: ""
        messagesAdapter = SupportMessageAdapter(currentUid)
        // stackFromEnd anchors a short conversation to the bottom of the list, next to the input.
        binding.recyclerMessages.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.recyclerMessages.adapter = messagesAdapter

        loadMessages()
        FcmTokenHelper.refreshAndSaveToken()
    }

    private fun loadMessages() {
        messagesListener = FirebaseFirestore.getInstance().collection("support_tickets")
            .document(ticketId)
            .collection("messages")
            .orderBy("createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snap, e ->
                if (e != null) return@addSnapshotListener
                // Snapshots can still arrive after the activity is destroyed, until the
                // registration is removed.
                if (isDestroyed) return@addSnapshotListener
                // Documents without data are dropped. Missing fields fall back to "" for strings,
                // and senderRole falls back to "user".
                val list = snap?.documents?.mapNotNull { doc ->
                    val d = doc.data ?: return@mapNotNull null
                    // A message whose server timestamp is still pending reads as null in local
                    // snapshots, so createdAt stays null until the server confirms it.
                    val createdAt = d["createdAt"] as? Timestamp
                    SupportMessage(
                        id = doc.id,
                        senderId = d["senderId"] as? String ?: "",
                        senderRole = d["senderRole"] as? String ?: "user",
                        text = d["text"] as? String ?: "",
                        createdAt = createdAt?.toDate()
                    )
                } ?: emptyList()
                runOnUiThread {
                    // isDestroyed is checked again because the block may run after a delay.
                    if (isDestroyed) return@runOnUiThread
                    messagesAdapter.submitList(list)
                    binding.recyclerMessages.smoothScrollToPosition(list.size)
                }
            }
    }

    private fun sendMessage() {
        val text = binding.etMessage.text.toString().trim()
        // Whitespace-only input is ignored.
        if (text.isEmpty()) return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // The field is cleared and the button disabled before the write, which prevents a double
        // send. Both callbacks re-enable the button.
        binding.etMessage.setText("")
        binding.btnSend.isEnabled = false
        FirebaseFirestore.getInstance().collection("support_tickets")
            .document(ticketId)
            .collection("messages")
            .add(hashMapOf(
                "senderId" to uid,
                "senderRole" to "user",
                "text" to text,
                "createdAt" to FieldValue.serverTimestamp()
            ))
            .addOnSuccessListener {
                // This sets the ticket's updatedAt only after the message write has succeeded.
                // Nothing observes the result of this update.
                FirebaseFirestore.getInstance().collection("support_tickets").document(ticketId)
                    .update("updatedAt", FieldValue.serverTimestamp())
                binding.btnSend.isEnabled = true
            }
            .addOnFailureListener { e ->
                Log.e("SupportChat", "Send message failed", e)
                // For example, an error message containing PERMISSION_DENIED shows
                // support_permission_denied. One containing UNAVAILABLE shows the connection
                // string. Any other error shows its raw message, or the connection string if it
                // has none.
                val msg = when {
                    e.message?.contains("PERMISSION_DENIED") == true ->
                        getString(R.string.support_permission_denied)
                    e.message?.contains("UNAVAILABLE") == true ->
                        getString(R.string.subscribe_connection_failed)
                    else -> e.message ?: getString(R.string.subscribe_connection_failed)
                }
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                // Puts the trimmed text back in the field so the user can retry.
                binding.etMessage.setText(text)
                binding.btnSend.isEnabled = true
            }
    }

    override fun onDestroy() {
        // The messages listener would otherwise outlive the screen.
        messagesListener?.remove()
        super.onDestroy()
    }
}
