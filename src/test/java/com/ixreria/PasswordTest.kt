/*
 * Tests the app's password screens under Robolectric using AppTestSupport, which signs out and
 * resets the stub server before each test. Robolectric records started activities without
 * launching them. Each test therefore takes the intent with awaitStarted, builds the screen itself
 * with start, and hands a screen's result back to its caller with receiveResult. OTP codes come
 * from the stub server's outbox through smsCode, so the tests use the same code the server issued.
 */
package com.ixreria

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import com.ixreria.AppTestSupport.awaitStarted
import com.ixreria.AppTestSupport.awaitToast
import com.ixreria.AppTestSupport.idleUntil
import com.ixreria.AppTestSupport.latestToast
import com.ixreria.AppTestSupport.login
import com.ixreria.AppTestSupport.nextStarted
import com.ixreria.AppTestSupport.openMain
import com.ixreria.AppTestSupport.question
import com.ixreria.AppTestSupport.smsCode
import com.ixreria.AppTestSupport.start
import com.ixreria.AppTestSupport.tap
import com.ixreria.AppTestSupport.tapSpan
import com.ixreria.AppTestSupport.type
import com.ixreria.activity.login.LoginActivity
import com.ixreria.activity.main.MainActivity
import com.ixreria.activity.password.ChangePasswordWithOtpActivity
import com.ixreria.activity.password.ForgotPasswordActivity
import com.ixreria.activity.password.SetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs A4 and A5: forgot / set password and change password in both modes. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    @Before
    fun setUp() = AppTestSupport.setUp()

    /**
     * Resolves a string resource so assertions compare toasts and labels with the app's own text.
     */
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Opens SetPasswordActivity directly, with the account in the "user name" extra, so no
     * forgot-password step runs and no code is requested.
     */
    private fun setPasswordFor(user: String) = start(
        SetPasswordActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity::class.java).putExtra("user name", user)
    )

    /** A4: a code is requested by account name; the new password is set with the code the server sent. */
    @Test
    fun forgotThenSetPasswordWithIssuedOtp() {
        val login = start(LoginActivity::class.java)
        // The forgot-password link is a clickable span inside the text, not a view, so tapSpan
        // clicks the text's first span.
        tapSpan(login.binding.tvForgotPassword)
        val forgot = start(ForgotPasswordActivity::class.java, awaitStarted(ForgotPasswordActivity::class.java))
        // Confirm stays disabled until an account name is typed.
        assertFalse(forgot.binding.btnConfirm.isEnabled)
        type(forgot.binding.edtAccount, "otpuser")
        tap(forgot.binding.btnConfirm)
        val intent = awaitStarted(SetPasswordActivity::class.java)
        assertEquals(text(R.string.ca_resend_otp_success), latestToast())
        val set = start(SetPasswordActivity::class.java, intent)
        // smsCode reads the code the server sent when forgot-password was confirmed; the !! fails
        // the test if none was sent.
        type(set.binding.edtOtp, smsCode("otpuser")!!)
        type(set.binding.edtNewPassword, "Fresh#2024")
        type(set.binding.edtRePassword, "Fresh#2024")
        tap(set.binding.btnConfirm)
        idleUntil { set.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(set).resultCode)
        assertEquals(text(R.string.ca_change_password_success), latestToast())
        // Robolectric does not deliver results on its own; passing RESULT_OK back makes the
        // forgot-password screen finish as well.
        shadowOf(forgot).receiveResult(intent, Activity.RESULT_OK, null)
        assertTrue(forgot.isFinishing)
        // Logging in with the new password and reaching Main shows the server took the change.
        login("otpuser", "Fresh#2024")
        awaitStarted(MainActivity::class.java)
    }

    /** The strength rule is checked first, then the repeat; neither reaches the server. */
    @Test
    fun setPasswordRuleAndMismatchToasts() {
        val set = setPasswordFor("otpuser")
        type(set.binding.edtOtp, "123456")
        // password1 fails the strength rule, so the first toast is the invalid-password one even
        // though both fields match.
        type(set.binding.edtNewPassword, "password1")
        type(set.binding.edtRePassword, "password1")
        tap(set.binding.btnConfirm)
        assertEquals(text(R.string.ca_password_invalid), latestToast())
        // Only the new password changes and the repeat still holds password1, so the strength rule
        // passes and the mismatch toast follows.
        type(set.binding.edtNewPassword, "Strong#123")
        tap(set.binding.btnConfirm)
        assertEquals(text(R.string.ca_password_not_match), latestToast())
        assertFalse(set.isFinishing)
    }

    /** The resend link appears after the 60 s countdown; using it sends a new code and restarts the countdown. */
    @Test
    fun resendOtpAfterSixtySeconds() {
        val set = setPasswordFor("otpuser")
        // The range 57 to 59 leaves room for where the countdown's first tick falls within the
        // simulated second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(secondsLeft(set) in 57..59)
        // After 60 simulated seconds in all, the label shows the resend text instead of a count.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(text(R.string.ca_resend_otp), set.binding.tvResendOtp.text.toString())
        // No code exists yet, because the screen was opened directly and setUp reset the server.
        // This makes the later smsCode prove that the resend sent one.
        assertNull(smsCode("otpuser"))
        tapSpan(set.binding.tvResendOtp)
        awaitToast(text(R.string.ca_resend_otp_success))
        assertTrue(smsCode("otpuser")!!.length == 6)
        // One more second shows the countdown started again from the top.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(secondsLeft(set) in 57..59)
    }

    /** The seconds the countdown label shows, e.g. "... 58s" gives 58. */
    private fun secondsLeft(set: SetPasswordActivity): Int {
        val label = set.binding.tvResendOtp.text.toString()
        // Formatting the countdown string with "00" gives the length of a label with two-digit
        // seconds, so a resend text or other form of label fails here. The first run of digits is
        // then read as the seconds.
        assertEquals(set.getString(R.string.ca_resend_otp_affter, "00").length, label.length)
        return Regex("\\d+").find(label)!!.value.toInt()
    }

    /** A5, first login: authChanged 0 leads to the change with the OTP the login sent, then to Main. */
    @Test
    fun firstLoginChangesPasswordWithOtpThenOpensMain() {
        val login = login("newuser", "NewUser@123")
        val intent = awaitStarted(ChangePasswordWithOtpActivity::class.java)
        // The "first login" extra puts the screen in OTP mode. The OTP field shows, and confirm
        // stays disabled while only the three password fields are filled.
        assertTrue(intent.getBooleanExtra("first login", false))
        val change = start(ChangePasswordWithOtpActivity::class.java, intent)
        assertEquals(View.VISIBLE, change.binding.edtOtp.visibility)
        type(change.binding.edtOldPassword, "NewUser@123")
        type(change.binding.edtNewPassword, "Changed#123")
        type(change.binding.edtRePassword, "Changed#123")
        assertFalse(change.binding.btnConfirm.isEnabled)
        // The code is the one the login sent to newuser by SMS, read from the stub's outbox.
        type(change.binding.edtOtp, smsCode("newuser")!!)
        tap(change.binding.btnConfirm)
        idleUntil { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        // Handing RESULT_OK back to Login makes it start Main and finish.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null)
        awaitStarted(MainActivity::class.java)
        assertTrue(login.isFinishing)
    }

    /** A5, first login: leaving asks first and then returns no success, so Login stays. */
    @Test
    fun firstLoginLeaveAsksAndStaysOnLogin() {
        val login = login("newuser", "NewUser@123")
        val intent = awaitStarted(ChangePasswordWithOtpActivity::class.java)
        val change = start(ChangePasswordWithOtpActivity::class.java, intent)
        // The back button asks before leaving, so the screen does not finish until the question's
        // positive button is tapped.
        tap(change.binding.ivBack)
        assertFalse(change.isFinishing)
        assertEquals(text(R.string.ca_logout_request_2), question(change)!!.binding.tvContent.text.toString())
        tap(question(change)!!.binding.tvPositive)
        assertTrue(change.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        // The change screen's non-OK result is passed back to Login, which then neither finishes
        // nor starts another screen.
        shadowOf(login).receiveResult(intent, shadowOf(change).resultCode, null)
        assertFalse(login.isFinishing)
        assertNull(nextStarted())
    }

    /** A5, normal mode from Main's drawer: no OTP; the new password must differ from the current one. */
    @Test
    fun changePasswordFromDrawer() {
        val main = openMain("noauthuser", "NoAuth@123")
        // performIdentifierAction runs the drawer item's handler as if it had been tapped.
        main.binding.navView.menu.performIdentifierAction(R.id.nav_change_password, 0)
        val intent = awaitStarted(ChangePasswordWithOtpActivity::class.java)
        val change = start(ChangePasswordWithOtpActivity::class.java, intent)
        // Opened from the drawer, the screen is in normal mode and hides the OTP field.
        assertEquals(View.GONE, change.binding.edtOtp.visibility)
        type(change.binding.edtOldPassword, "NoAuth@123")
        // A new password equal to the current one is refused with the match-old toast.
        type(change.binding.edtNewPassword, "NoAuth@123")
        type(change.binding.edtRePassword, "NoAuth@123")
        tap(change.binding.btnConfirm)
        assertEquals(text(R.string.ca_password_match_old), latestToast())
        // With a different new password and a matching repeat, the change succeeds and the screen
        // finishes with RESULT_OK.
        type(change.binding.edtNewPassword, "Other#1234")
        type(change.binding.edtRePassword, "Other#1234")
        tap(change.binding.btnConfirm)
        idleUntil { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertEquals(text(R.string.ca_change_password_success), latestToast())
    }
}
