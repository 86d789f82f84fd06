package com.dralera.app

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 14 and 15: the user's support tickets and the chat of one ticket. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {

    /**
     * FirebaseAuth.getInstance() returns one shared instance, so without this a user signed in by
     * an earlier test would still be current.
     */
    @Before
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    /** Opens Support from the map's drawer, as the user does. */
    private fun openSupport(main: MainActivity): SupportActivity {
        // The drawer item's action is triggered directly, without opening the drawer. If the
        // activity that follow returns is not a SupportActivity, the cast throws.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_support, 0)
        return AppDriver.follow(main) as SupportActivity
    }

    /** Fills the create-ticket dialog that [open] shows and submits it. */
    private fun submitTicket(open: View, subject: String, message: String) {
        open.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The fields are matched by tree order: the first EditText is the subject and the second
        // is the message. Destructuring throws if fewer than two are found.
        val (subjectInput, messageInput) = editTexts(dialog.window!!.decorView)
        subjectInput.setText(subject)
        messageInput.setText(message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle()
    }

    /**
     * Walks the view tree depth first, so the fields keep the order in which they appear in the
     * hierarchy.
     */
    private fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The laid-out rows of [recycler], in order. */
    private fun rows(recycler: RecyclerView): List<View> {
        // An exact width and an unspecified height let the RecyclerView lay out a row for every
        // item, rather than only for those that fit one screen.
        recycler.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        recycler.layout(0, 0, 1080, recycler.measuredHeight)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun messages(chat: SupportChatActivity) = chat.findViewById<RecyclerView>(R.id.recyclerMessages)

    @Test
    fun userCreatesTicketsChatsAndSeesSupportReply() {
        val main = AppDriver.signUpToMap()
        var support = openSupport(main)
        AppDriver.waitUntil { support.findViewById<View>(R.id.tvNoConversations).visibility == View.VISIBLE }

        submitTicket(support.findViewById(R.id.btnStartChat), "Cannot start", "The start button does nothing")
        assertEquals(support.getString(R.string.support_ticket_created), ShadowToast.getTextOfLatestToast())
        var chat = AppDriver.follow(support) as SupportChatActivity
        AppDriver.waitUntil { rows(messages(chat)).size == 1 }
        // Filing from the empty-state button opens the new ticket's chat, showing its one first
        // message, and finishes the list screen.
        assertTrue(support.isFinishing)

        support = openSupport(main)
        submitTicket(support.findViewById(R.id.fabCreateTicket), "Payment", "Paid by bKash")
        AppDriver.follow(support)

        // Both tickets, the newest first; a tap opens the chat of the one tapped.
        support = openSupport(main)
        val tickets = support.findViewById<RecyclerView>(R.id.recyclerTickets)
        AppDriver.waitUntil { rows(tickets).size == 2 }
        // Payment was filed second, so with the newest first it is on top and the first ticket is
        // in row 1.
        assertEquals(listOf("Payment", "Cannot start"), rows(tickets).map { text(it, R.id.tvSubject) })
        assertEquals("open", text(rows(tickets)[1], R.id.tvStatus))
        assertEquals(View.GONE, support.findViewById<View>(R.id.tvNoConversations).visibility)
        rows(tickets)[1].performClick()
        chat = AppDriver.follow(support) as SupportChatActivity
        val ticketId = chat.intent.getStringExtra("ticketId")!!

        chat.findViewById<EditText>(R.id.etMessage).setText("  Still broken  ")
        chat.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("", chat.findViewById<EditText>(R.id.etMessage).text.toString())
        AppDriver.waitUntil { rows(messages(chat)).size == 2 }

        // A reply from the support team: an admin's write outside the app.
        FirebaseFirestore.getInstance().collection("support_tickets").document(ticketId).collection("messages")
            .add(mapOf("senderId" to "agent-1", "senderRole" to "support", "text" to "We are on it", "createdAt" to Timestamp.now()))
        AppDriver.waitUntil { rows(messages(chat)).size == 3 }

        val rows = rows(messages(chat))
        // The middle text has lost the spaces that were typed around it, so a sent message is
        // stored trimmed.
        assertEquals(
            listOf("The start button does nothing", "Still broken", "We are on it"),
            rows.map { text(it, R.id.tvText) }
        )
        // The user's own rows have no sender line; the reply is a received row naming support.
        assertNull(rows[1].findViewById<View>(R.id.tvSender))
        assertEquals(chat.getString(R.string.support_title), text(rows[2], R.id.tvSender))
        assertTrue(text(rows[2], R.id.tvTime).isNotEmpty())
    }

    @Test
    fun blankSubjectOrMessageCreatesNoTicketAndARefusedFirstMessageIsReported() {
        val main = AppDriver.signUpToMap()
        val support = openSupport(main)
        // Whitespace-only text counts as blank in either field, and each of these submits must be
        // refused.
        submitTicket(support.findViewById(R.id.btnStartChat), "   ", "Help")
        submitTicket(support.findViewById(R.id.btnStartChat), "Help", "   ")

        // A created ticket would finish this screen on its way to the chat.
        assertFalse(support.isFinishing)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val stored = FirebaseFirestore.getInstance().collection("support_tickets").whereEqualTo("userId", uid).get()
        assertTrue(stored.result.isEmpty)
        assertEquals(View.VISIBLE, support.findViewById<View>(R.id.tvNoConversations).visibility)

        // The ticket is stored, then its first message is refused: the session ends as the ticket shows up.
        val ended = FirebaseFirestore.getInstance().collection("support_tickets").whereEqualTo("userId", uid)
            .addSnapshotListener { snap, _ -> if (snap?.isEmpty == false) FirebaseAuth.getInstance().signOut() }
        submitTicket(support.findViewById(R.id.btnStartChat), "Help", "Please")
        ended.remove()
        assertEquals(support.getString(R.string.subscribe_connection_failed), ShadowToast.getTextOfLatestToast())
        // The ticket exists, but its chat is never opened, so the list screen stays.
        assertFalse(support.isFinishing)
    }

    @Test
    fun emptyMessageIsIgnoredAndFailedSendKeepsText() {
        // A ticket of another user: the store lets only its owner write there, so a send fails.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(AppDriver.newEmail(), "secret123")
        // createUserWithEmailAndPassword also signs the new account in, so this uid is the current
        // one when the ticket is written below.
        val other = FirebaseAuth.getInstance().currentUser!!.uid
        val ticket = FirebaseFirestore.getInstance().collection("support_tickets").document()
        // No ticket is stored at this path yet, so the rule takes the owner from the new data's
        // userId. That matches the signed-in user, and the write goes through.
        ticket.set(mapOf("userId" to other, "subject" to "Theirs", "status" to "open", "updatedAt" to Timestamp.now()))

        val support = openSupport(AppDriver.signUpToMap())
        support.openChat(ticket.id)
        val chat = AppDriver.follow(support) as SupportChatActivity
        val input = chat.findViewById<EditText>(R.id.etMessage)
        val send = chat.findViewById<View>(R.id.btnSend)

        // Comparing toast counts, rather than the latest toast's text, catches any toast at all
        // from the blank send.
        val toasts = ShadowToast.shownToastCount()
        input.setText("   ")
        send.performClick()
        AppDriver.settle()
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertEquals("   ", input.text.toString())

        input.setText("Hello?")
        send.performClick()
        AppDriver.waitUntil { ShadowToast.shownToastCount() > toasts }
        assertEquals(chat.getString(R.string.support_permission_denied), ShadowToast.getTextOfLatestToast())
        assertEquals("Hello?", input.text.toString())
        assertTrue(send.isEnabled)
        assertEquals(0, rows(messages(chat)).size)
    }
}
