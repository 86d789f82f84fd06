/*
 * Checks the invite screen reached from the map's drawer, which asks the server for the user's
 * referral code and shows it with an invite link. The screen can copy the code and share the link.
 * inviteFrom clicks the drawer item and takes the intent it started, and AppDriver.start launches
 * that intent, so each call gives a fresh invite screen from the same MainActivity. The code view
 * shows "—" until a code arrives, and codeOf waits that out. The second test runs with the
 * NoIdTokens shadow, so every ID token request fails, and then signs out, covering both the failed
 * request and no user.
 */
package com.dralera.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class InviteActivityTest {

    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** The intent that the drawer's Invite & Earn item starts. */
    private fun inviteFrom(main: MainActivity): Intent {
        // performIdentifierAction runs the drawer's selection handling as if the item had been
        // tapped.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_invite_earn, 0)
        // nextStartedActivity removes the intent from the started list, so each call returns the
        // one just started.
        return shadowOf(main).nextStartedActivity
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun codeOf(a: Activity): String {
        AppDriver.waitUntil { text(a, R.id.tvReferralCode) != "—" }
        return text(a, R.id.tvReferralCode)
    }

    @Test
    fun sameCodeEveryTimeWithItsLinkCopiedAndShared() {
        val main = AppDriver.signUpToMap()
        val code = codeOf(AppDriver.start(inviteFrom(main)))
        val a = AppDriver.start(inviteFrom(main))
        // Two separate screens get the same code, so repeat visits reuse the user's code instead
        // of minting a new one.
        assertEquals(code, codeOf(a))
        assertEquals("https://app.example/invite?ref=$code", text(a, R.id.tvInviteLink))

        a.findViewById<TextView>(R.id.btnCopyCode).performClick()
        val clipboard = a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        a.findViewById<TextView>(R.id.btnShareLink).performClick()
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, which is read back from
        // EXTRA_INTENT.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://app.example/invite?ref=$code"))
    }

    @Test
    @Config(instrumentedPackages = ["com.google.firebase.auth"], shadows = [NoIdTokens::class])
    fun failedCallOrNoUserLeavesNoCodeAndSharingOff() {
        val main = AppDriver.signUpToMap()
        // No ID token can be had, so ensureReferralCode goes without one and is refused.
        val failed = AppDriver.start(inviteFrom(main))
        // The failure is shown in the link view using the connection-failed string. The code keeps
        // its placeholder and sharing stays disabled.
        AppDriver.waitUntil { text(failed, R.id.tvInviteLink) == failed.getString(R.string.subscribe_connection_failed) }
        assertEquals("—", text(failed, R.id.tvReferralCode))
        assertFalse(failed.findViewById<TextView>(R.id.btnShareLink).isEnabled)

        // The map screen stays open after sign-out, so the same drawer path can open the invite
        // screen with no user.
        FirebaseAuth.getInstance().signOut()
        val signedOut = AppDriver.start(inviteFrom(main))
        // No wait is used here: with no user, the sign-in-required text is already set when the
        // screen starts.
        assertEquals(signedOut.getString(R.string.subscribe_sign_in_required), text(signedOut, R.id.tvInviteLink))
        assertFalse(signedOut.findViewById<TextView>(R.id.btnShareLink).isEnabled)
    }
}
