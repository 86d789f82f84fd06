/*
 * Tests the subscription screen. It covers plans read from the config/app document, paying through
 * a method sheet and then a details sheet, live status of the submitted payment request, and the
 * referral code section. Each screen is opened by a new user from the drawer. The two sheets are
 * DialogFragments found by tag once their view exists. An admin's decision is made by writing
 * status on the payment_requests document with the transaction id, and the open screen must react
 * to that change. Transaction ids include System.nanoTime so runs never reuse one, except where a
 * test reuses an id on purpose.
 */
package com.dralera.app

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.card.MaterialCardView
import com.google.android.material.navigation.NavigationView
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.time.Duration

/** No ID token can be had, as when the device is offline: each request for one fails. */
@Implements(FirebaseUser::class)
class NoIdTokens {
    @Implementation
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = Tasks.forException(IOException("offline"))
}

@RunWith(RobolectricTestRunner::class)
class SubscribeActivityTest {

    private val db = FirebaseFirestore.getInstance()

    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** A new user from the app's start, then Subscription from the drawer. */
    private fun openSubscribe(): SubscribeActivity {
        // Every call signs up a new user, so two calls give two distinct accounts.
        val main = AppDriver.signUpToMap()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_subscription, 0)
        return AppDriver.follow(main) as SubscribeActivity
    }

    private fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /**
     * Searching the whole window finds views in the activity's layout as well as its content.
     */
    private fun text(a: SubscribeActivity, id: Int): String = text(a.window.decorView, id)

    private fun SubscribeActivity.plans(): LinearLayout = findViewById(R.id.planContainer)

    private fun SubscribeActivity.sheet(tag: String): View {
        // Fragment transactions complete later, so the test waits until the fragment exists and
        // has built its view.
        AppDriver.waitUntil { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /** Continue, then a method's card: the details sheet. */
    private fun SubscribeActivity.payWith(card: Int): View {
        // Continue opens the PaymentMethod sheet, and tapping a method card opens PaymentDetails
        // for that method.
        findViewById<View>(R.id.btnContinue).performClick()
        sheet("PaymentMethod").findViewById<View>(card).performClick()
        return sheet("PaymentDetails")
    }

    private fun verify(details: View, trx: String) {
        details.findViewById<EditText>(R.id.etTransactionId).setText(trx)
        details.findViewById<View>(R.id.btnVerify).performClick()
        // The waiting line becomes visible once the request has been submitted, so callers can
        // then act as admin.
        AppDriver.waitUntil { details.findViewById<View>(R.id.tvWaitingStatus).visibility == View.VISIBLE }
    }

    /** An admin's act outside the app: sets the status of the request with this transaction id. */
    private fun setStatus(trx: String, status: String) {
        // single() fails unless exactly one request carries this transaction id.
        val request = db.collection("payment_requests").whereEqualTo("transactionId", trx).get().result.documents.single()
        db.collection("payment_requests").document(request.id).update("status", status)
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun plansOfConfigArePaidByBkashAndNagadAndTheApprovalReachesSheetAndStatusLine() {
        val a = openSubscribe()
        // The config holds three plans. The second card is the 7-day plan priced at 100 TK.
        AppDriver.waitUntil { a.plans().childCount == 3 }
        val card = a.plans().getChildAt(1) as MaterialCardView
        assertEquals("7 Days", text(card, R.id.tvPlanLabel))
        assertEquals("100 TK", text(card, R.id.tvPlanPrice))
        card.performClick()
        // The selected card is shown by a wider stroke than the unselected first card.
        assertTrue(card.strokeWidth > (a.plans().getChildAt(0) as MaterialCardView).strokeWidth)

        val bkash = a.payWith(R.id.cardBkash)
        assertEquals("01700000000", text(bkash, R.id.tvWalletNumber))
        // The details sheet shows the same plan price as an amount in BDT.
        assertEquals("100 BDT", text(bkash, R.id.tvAmount))
        bkash.findViewById<View>(R.id.btnCopyWallet).performClick()
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("01700000000", clipboard.primaryClip!!.getItemAt(0).text.toString())
        verify(bkash, "BK${System.nanoTime()}")
        assertEquals(a.getString(R.string.subscribe_waiting), text(a, R.id.tvLatestRequestStatus))
        (a.supportFragmentManager.findFragmentByTag("PaymentDetails") as DialogFragment).dismiss()
        // Settling after the dismiss lets the sheet go before the next Continue opens new sheets.
        AppDriver.settle()

        val nagad = a.payWith(R.id.cardNagad)
        assertEquals("01800000000", text(nagad, R.id.tvWalletNumber))
        val trx = "NG${System.nanoTime()}"
        // The admin acts once the status reload that the submission starts has shown, so that
        // reload (of the unpaid user) cannot land after the one that the approval starts.
        a.findViewById<TextView>(R.id.tvSubscriptionStatus).text = ""
        verify(nagad, trx)
        AppDriver.waitUntil { text(a, R.id.tvSubscriptionStatus).isNotEmpty() }
        // The user is marked paid before approval, so the status reload that approval starts reads
        // an active subscription.
        AppDriver.markPaid(FirebaseAuth.getInstance().currentUser!!.uid, 7)
        setStatus(trx, "APPROVED")
        // Approval closes the details sheet by itself, and the activated toast follows.
        AppDriver.waitUntil { a.supportFragmentManager.findFragmentByTag("PaymentDetails") == null }
        assertEquals(a.getString(R.string.subscribe_activated), toast())
        AppDriver.waitUntil { text(a, R.id.tvSubscriptionStatus).startsWith("Active until") }
        assertEquals("Approved! Refresh to see subscription.", text(a, R.id.tvLatestRequestStatus))
    }

    @Test
    fun missingConfigShowsErrorAndNoPlansTheEmptyStateUntilRetryLoadsThem() {
        val config = db.document("config/app")
        // The seed config is kept and restored in finally, because other tests need the full
        // plans.
        val seed = config.get().result.data!!
        config.delete()
        try {
            val a = openSubscribe()
            AppDriver.waitUntil { a.findViewById<View>(R.id.layoutConfigError).visibility == View.VISIBLE }
            // The config exists again but with an empty plans list, so the retry should land on
            // the empty state instead of the error.
            config.set(seed + ("plans" to emptyList<Any>()))
            a.findViewById<View>(R.id.btnRetryConfig).performClick()
            AppDriver.waitUntil { a.findViewById<View>(R.id.layoutPlansEmpty).visibility == View.VISIBLE }
            config.set(seed)
            a.findViewById<View>(R.id.btnRetryPlansEmpty).performClick()
            // The full config brings back three plans and the content layout, and hides the empty
            // state.
            AppDriver.waitUntil { a.plans().childCount == 3 }
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutContent).visibility)
            assertEquals(View.GONE, a.findViewById<View>(R.id.layoutPlansEmpty).visibility)
        } finally {
            config.set(seed)
        }
    }

    @Test
    fun verifyNeedsTransactionIdAndRejectionThenReusedIdGetsServersMessageAndALeftScreenGetsNoUpdates() {
        val a = openSubscribe()
        AppDriver.waitUntil { a.plans().childCount > 0 }
        val details = a.payWith(R.id.cardBkash)
        val btnVerify = details.findViewById<View>(R.id.btnVerify)
        btnVerify.performClick()
        // An empty transaction id is refused at once with a toast, so no wait is needed.
        assertEquals(a.getString(R.string.subscribe_transaction_required), toast())
        val trx = "RJ${System.nanoTime()}"
        verify(details, trx)
        setStatus(trx, "REJECTED")
        AppDriver.waitUntil { toast() == a.getString(R.string.subscribe_rejected) }
        // Rejection gives the verify button back and hides the waiting line so the user can try
        // again.
        assertTrue(btnVerify.isEnabled)
        assertEquals(View.GONE, details.findViewById<View>(R.id.tvWaitingStatus).visibility)
        AppDriver.waitUntil { text(a, R.id.tvLatestRequestStatus).startsWith("Rejected") }
        // The same id once more: the server refuses it (400) and its message is shown.
        btnVerify.performClick()
        AppDriver.waitUntil { toast() == "This transaction ID has already been used." }
        // The button is enabled again after the server's refusal.
        AppDriver.waitUntil { btnVerify.isEnabled }

        // Once the user has left the screen, a later change of the request no longer reaches it.
        AppDriver.close(a)
        setStatus(trx, "APPROVED")
        AppDriver.settle()
        // After close the status line still reads Rejected, so the request listener no longer
        // updates the screen.
        assertTrue(text(a, R.id.tvLatestRequestStatus).startsWith("Rejected"))
    }

    @Test
    @Config(instrumentedPackages = ["com.google.firebase.auth"], shadows = [NoIdTokens::class])
    fun closingTheSheetWhileTheTokenIsRetriedEndsTheRetries() {
        val a = openSubscribe()
        AppDriver.waitUntil { a.plans().childCount > 0 }
        val details = a.payWith(R.id.cardBkash)
        details.findViewById<EditText>(R.id.etTransactionId).setText("NT${System.nanoTime()}")
        details.findViewById<View>(R.id.btnVerify).performClick()
        AppDriver.settle()
        // The token fetch keeps failing, so the progress indicator is still showing when the sheet
        // is dismissed.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.progressVerify).visibility)
        (a.supportFragmentManager.findFragmentByTag("PaymentDetails") as DialogFragment).dismiss()
        // On a device an uncaught exception on the main thread ends the app.
        val crashes = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Exceptions reaching the main thread are collected instead of thrown, and the old handler
        // is restored in finally.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        // Five seconds of looper time with the sheet gone must produce no crash from the pending
        // retries.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun referralCodeIsShownCopiedAndAppliedOnceAndBadCodesAreRefused() {
        fun code(a: SubscribeActivity): String {
            AppDriver.waitUntil { text(a, R.id.tvReferralCode) != "—" }
            return text(a, R.id.tvReferralCode)
        }
        // The first user's code serves as the friend's code. The second openSubscribe makes
        // another user, whose screen is checked.
        val friendsCode = code(openSubscribe())
        val a = openSubscribe()
        val own = code(a)
        a.findViewById<View>(R.id.btnCopyCode).performClick()
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(own, clipboard.primaryClip!!.getItemAt(0).text.toString())

        val field = a.findViewById<EditText>(R.id.etReferralCode)
        val apply = a.findViewById<View>(R.id.btnApplyReferral)
        // Returns the latest toast once the apply button is enabled again, that is, once the
        // attempt has finished.
        fun applied(code: String): String? {
            field.setText(code)
            apply.performClick()
            AppDriver.waitUntil { apply.isEnabled }
            return toast()
        }
        // Blank, unknown and own codes are each refused with their own message.
        assertEquals(a.getString(R.string.invite_earn_invalid_code), applied(" "))
        assertEquals(a.getString(R.string.invite_earn_invalid_code), applied("NOSUCH99"))
        assertEquals(a.getString(R.string.invite_earn_self_referral), applied(own))
        // The friend's code is accepted and the field is cleared. A second attempt is refused
        // because the user is already referred.
        assertTrue(applied(friendsCode)!!.startsWith("Referral code applied!"))
        assertEquals("", field.text.toString())
        assertEquals(a.getString(R.string.invite_earn_already_referred), applied(friendsCode))
    }
}
