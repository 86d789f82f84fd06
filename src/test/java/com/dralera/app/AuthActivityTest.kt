/*
 * Drives the sign-in screen under Robolectric with live FirebaseAuth and Firestore calls. Each
 * test fills fields and clicks buttons, then waits with AppDriver.waitUntil for a toast, a dialog,
 * a started activity or a finished Task before it asserts. The FirebaseAuth instance is shared
 * across tests, so the @Before hook signs out to keep one test's user from leaking into the next.
 * Each test makes users with a fresh AppDriver.newEmail address: account() creates one straight in
 * Firebase, while AppDriver.signUpToMap goes through the app's own flow. next() checks navigation
 * by waiting for the expected activity and then following it.
 */
package com.dralera.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.dralera.app.api.RetrofitClient
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    private val auth = FirebaseAuth.getInstance()

    @Before
    fun signOut() = auth.signOut()

    /**
     * Expected messages are read from the app's resources, so the assertions follow any change to
     * the string values.
     */
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Both fields are set before the click so that validation sees the pair. Whether this signs in
     * or signs up depends on the mode button clicked earlier.
     */
    private fun submit(screen: Activity, email: String, password: String) {
        screen.findViewById<EditText>(R.id.etEmail).setText(email)
        screen.findViewById<EditText>(R.id.etPassword).setText(password)
        screen.findViewById<View>(R.id.btnEmailAuth).performClick()
    }

    /**
     * A null result means the layout shows no error. The tests use this to check that an earlier
     * error was cleared.
     */
    private fun error(screen: Activity, id: Int) = screen.findViewById<TextInputLayout>(id).error?.toString()

    /**
     * Toasts follow asynchronous Firebase calls, so the latest toast is polled instead of read
     * once.
     */
    private fun waitForToast(text: String) = AppDriver.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun <T> finish(task: Task<T>): T {
        AppDriver.waitUntil { task.isComplete }
        // Task.getResult throws if the task failed, so a refused Firebase call fails the test here
        // instead of returning a value.
        return task.result
    }

    /** Follows [from] once it has started [cls] (the started-activity list is shared and read newest first). */
    private fun next(from: Activity, cls: Class<*>): Activity {
        // Peeking leaves the intent in the started list, so AppDriver.follow can still take it
        // afterwards.
        AppDriver.waitUntil { shadowOf(from).peekNextStartedActivity()?.component?.className == cls.name }
        return AppDriver.follow(from)
    }

    /** An account that exists in Firebase only, as one made elsewhere would. */
    private fun account(email: String) {
        // The account is created directly and then signed out, so the app's sign-up flow never
        // runs for it. Later steps sign in with it as an existing user.
        finish(auth.createUserWithEmailAndPassword(email, "secret123"))
        auth.signOut()
    }

    @Test
    fun newUserMeetsReferralDialogAppliesFriendsCodeAndReachesMap() {
        // The friend signs up and gets a code from the functions, as the invite screen does.
        AppDriver.signUpToMap()
        // The friend's uid is what the new user's referredBy field must hold at the end.
        val friendUid = auth.currentUser!!.uid
        // The call runs while the friend is signed in. The two !! make a failed or empty response
        // fail the test at this point.
        val friendCode = runBlocking { RetrofitClient.referralApi.ensureReferralCode() }.body()!!.referralCode!!
        auth.signOut()

        val email = AppDriver.newEmail()
        val screen = AppDriver.launch()
        // Sign-up mode makes the submission create an account, and that is what brings up the
        // referral dialog.
        screen.findViewById<View>(R.id.btnModeSignUp).performClick()
        submit(screen, email, "secret123")
        AppDriver.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val code = dialog.findViewById<EditText>(R.id.etReferralCode)
        val submit = dialog.findViewById<View>(R.id.btnSubmit)

        // Empty and unknown codes are refused and the dialog stays.
        submit.performClick()
        // No wait is needed here, because an empty code is refused at once without a server call.
        // The unknown code below does need a wait.
        assertEquals(string(R.string.invite_earn_invalid_code), ShadowToast.getTextOfLatestToast())
        // After the reset, the following wait can only be met by a new toast from the unknown
        // code, not by the leftover one.
        ShadowToast.reset()
        code.setText("NOSUCH99")
        submit.performClick()
        waitForToast(string(R.string.invite_earn_invalid_code))
        assertTrue(dialog.isShowing)

        code.setText(friendCode)
        submit.performClick()
        next(screen, MainActivity::class.java)
        val uid = auth.currentUser!!.uid
        // The Firestore users document confirms that the referral and the email were recorded for
        // the new uid.
        val user = finish(FirebaseFirestore.getInstance().collection("users").document(uid).get())
        assertEquals(friendUid, user.getString("referredBy"))
        assertEquals(email, user.getString("email"))
        val state = AuthRepository(screen).getAuthState()
        // For an email account, googleSub holds the Firebase uid.
        assertEquals(uid, state.googleSub)
        assertEquals(email, state.email)
    }

    @Test
    fun knownUserSignsInWithoutDialogAndIsThenRememberedAtStart() {
        val email = AppDriver.newEmail()
        AppDriver.signUpToMap(email, "secret123")
        // With the local auth state cleared, launch shows the sign-in form even though signUpToMap
        // signed this account in.
        AuthRepository(RuntimeEnvironment.getApplication()).clearAuthState()
        // The count is taken first, so the later equality shows that signing in to an existing
        // account opens no dialog.
        val dialogsBefore = ShadowDialog.getShownDialogs().size

        val screen = AppDriver.launch()
        submit(screen, email, "secret123")
        next(screen, MainActivity::class.java)
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size)
        assertEquals(email, AuthRepository(screen).getAuthState().email)

        // Signed in already: the next start goes straight to the map.
        val again = AppDriver.launch()
        // When local state is present, the sign-in screen finishes itself at once and starts the
        // map.
        assertTrue(again.isFinishing)
        next(again, MainActivity::class.java)
    }

    @Test
    fun forgotPasswordNeedsEmailThenSendsReset() {
        val email = AppDriver.newEmail()
        account(email)
        val screen = AppDriver.launch()
        val forgot = screen.findViewById<View>(R.id.btnForgotPassword)

        forgot.performClick()
        // An empty email gets a field error and no reset request is sent.
        assertEquals(string(R.string.auth_forgot_enter_email), error(screen, R.id.tilEmail))

        screen.findViewById<EditText>(R.id.etEmail).setText(email)
        forgot.performClick()
        waitForToast(string(R.string.auth_forgot_sent))

        // Firebase's own refusal is shown as it is.
        screen.findViewById<EditText>(R.id.etEmail).setText(AppDriver.newEmail())
        forgot.performClick()
        // Only a fragment of Firebase's message is matched, because the full wording comes from
        // Firebase.
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast()?.contains("no user record") == true }
    }

    @Test
    fun bannedUserIsSentToBlockedScreenWhoseLogoutLeadsBackToSignIn() {
        AppDriver.signUpToMap()
        val uid = auth.currentUser!!.uid
        // The merge sets isBanned and keeps the rest of the users document.
        finish(
            FirebaseFirestore.getInstance().collection("users").document(uid)
                .set(mapOf("isBanned" to true), SetOptions.merge())
        )

        // Launch skips sign-in because the user is already signed in. MainActivity then starts
        // BlockedActivity.
        val main = next(AppDriver.launch(), MainActivity::class.java)
        val blocked = next(main, BlockedActivity::class.java)
        // The map screen finishes itself when it sends the user to the blocked screen.
        assertTrue(main.isFinishing)

        blocked.findViewById<View>(R.id.btnLogout).performClick()
        next(blocked, AuthActivity::class.java)
        assertNull(auth.currentUser)
        // Logout clears the local state, which leaves googleSub as an empty string.
        assertEquals("", AuthRepository(blocked).getAuthState().googleSub)
    }

    @Test
    fun emptyFieldsShortSignUpPasswordAndWrongPasswordAreRefused() {
        val email = AppDriver.newEmail()
        account(email)
        val screen = AppDriver.launch()

        submit(screen, "", "secret123")
        assertEquals(string(R.string.auth_email_required), error(screen, R.id.tilEmail))
        submit(screen, email, "")
        assertEquals(string(R.string.auth_password_required), error(screen, R.id.tilPassword))
        // Once the email is filled, its earlier error is cleared, so only the password error
        // remains.
        assertNull(error(screen, R.id.tilEmail))

        screen.findViewById<View>(R.id.btnModeSignUp).performClick()
        // A five-character password is refused on sign-up before any account is made, as the null
        // currentUser shows.
        submit(screen, AppDriver.newEmail(), "12345")
        assertEquals(string(R.string.auth_password_min), error(screen, R.id.tilPassword))
        assertNull(auth.currentUser)

        // On sign-in the length rule does not apply: Firebase judges the password.
        screen.findViewById<View>(R.id.btnModeSignIn).performClick()
        submit(screen, email, "12345")
        AppDriver.waitUntil { ShadowToast.getTextOfLatestToast()?.contains("password is invalid") == true }
        assertNull(error(screen, R.id.tilPassword))
        assertNull(auth.currentUser)
        // Failure starts no activity, and the button is enabled again so the user can retry.
        assertNull(shadowOf(screen).peekNextStartedActivity())
        assertTrue(screen.findViewById<View>(R.id.btnEmailAuth).isEnabled)
    }
}
