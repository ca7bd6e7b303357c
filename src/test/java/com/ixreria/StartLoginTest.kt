/*
 * Tests the app from launch to logout under Robolectric, with each test starting signed out and
 * the stub server reset by AppTestSupport.setUp. Timed behaviour is checked by advancing the main
 * looper's simulated clock with idleFor, while server calls run on real threads and are awaited
 * with idleUntil. The app keeps the signed-in user in GlobalValue and the saved account in
 * PreferencesUtils. The tests read those to see what login, logout and a failed call left behind.
 */
package com.ixreria

import android.os.Looper.getMainLooper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenmevex.sdk.GoSignSDK
import com.ixreria.AppTestSupport.awaitStarted
import com.ixreria.AppTestSupport.idleUntil
import com.ixreria.AppTestSupport.latestToast
import com.ixreria.AppTestSupport.login
import com.ixreria.AppTestSupport.nextStarted
import com.ixreria.AppTestSupport.openMain
import com.ixreria.AppTestSupport.question
import com.ixreria.AppTestSupport.server
import com.ixreria.AppTestSupport.start
import com.ixreria.AppTestSupport.tap
import com.ixreria.AppTestSupport.type
import com.ixreria.activity.login.LoginActivity
import com.ixreria.activity.main.MainActivity
import com.ixreria.activity.password.ForgotPasswordActivity
import com.ixreria.activity.splash.SplashActivity
import com.ixreria.dialog.DialogOtp
import com.ixreria.dialog.progress.DialogProgress
import com.ixreria.utils.PreferencesUtils
import com.ixreria.viewmodel.GlobalValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs A1, A3, A11 and A12: start, login, logout, loading and errors. */
@RunWith(RobolectricTestRunner::class)
class StartLoginTest {

    @Before
    fun setUp() = AppTestSupport.setUp()

    /** A1: the manifest's Application sets up the SDK context; the launcher splash opens Login after 2 s. */
    @Test
    fun splashOpensLoginAfterTwoSeconds() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MySignApp)
        // The SDK's stored context is the very Application object the manifest created.
        assertSame(app, GoSignSDK.getAppContext())
        val splash = start(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        // MySignManager tracks the activity in front, so the splash is current as soon as it is
        // set up.
        assertSame(splash, MySignManager.instance().currentActivity)
        // At 1900 ms nothing has started. Another 200 ms, 2100 ms in all, passes the 2 s delay, so
        // Login is started and the splash finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(nextStarted())
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    /** A3: app params give the config URL; "00" opens Main and remembers the ticked account. */
    @Test
    fun loginOpensMainAndRemembersAccount() {
        val login = start(LoginActivity::class.java)
        // Login fetches the app params on its own, and a filled urlConfig marks their arrival. The
        // config URL must begin with http and end with "/".
        idleUntil { GlobalValue.urlConfig != null }
        assertTrue(GlobalValue.urlConfig!!.startsWith("http") && GlobalValue.urlConfig!!.endsWith("/"))
        type(login.binding.edtUsername, "noauthuser")
        type(login.binding.edtPassword, "NoAuth@123")
        // Ticking save account makes the login store the user name under save_account, so a new
        // Login screen comes back filled in and ticked.
        login.binding.cbSaveAccount.isChecked = true
        tap(login.binding.btnLogin)
        awaitStarted(MainActivity::class.java)
        assertTrue(login.isFinishing)
        assertTrue(GlobalValue.userData.tokenId.isNotEmpty())
        assertEquals("noauthuser", PreferencesUtils.getString("save_account"))
        val again = start(LoginActivity::class.java)
        assertEquals("noauthuser", again.binding.edtUsername.text)
        assertTrue(again.binding.cbSaveAccount.isChecked)
    }

    @Test
    fun loginButtonNeedsBothFields() {
        val login = start(LoginActivity::class.java)
        assertFalse(login.binding.btnLogin.isEnabled)
        type(login.binding.edtUsername, "otpuser")
        assertFalse(login.binding.btnLogin.isEnabled)
        type(login.binding.edtPassword, "x")
        assertTrue(login.binding.btnLogin.isEnabled)
        // Clearing either field disables the button again, so the rule is applied on each change,
        // not only once.
        type(login.binding.edtUsername, "")
        assertFalse(login.binding.btnLogin.isEnabled)
    }

    @Test
    fun wrongPasswordShowsServersDescription() {
        val login = login("otpuser", "Wrong@123")
        idleUntil { question(login) != null }
        // The dialog shows the server's own error description word for word, and the app stays on
        // Login.
        assertEquals("Wrong user name or password", question(login)!!.binding.tvContent.text.toString())
        assertFalse(login.isFinishing)
        assertNull(nextStarted())
    }

    /** A11: the drawer's logout asks, clears the user and returns to Login. */
    @Test
    fun drawerLogoutReturnsToLogin() {
        val main = openMain("noauthuser", "NoAuth@123")
        // Waits until the access token is filled, so the logout starts from a signed-in state and
        // the empty tokenId afterwards shows the user was cleared.
        idleUntil { GlobalValue.userData.accessToken.isNotEmpty() }
        main.binding.navView.menu.performIdentifierAction(R.id.nav_logout, 0)
        idleUntil { question(main) != null }
        tap(question(main)!!.binding.tvPositive)
        awaitStarted(LoginActivity::class.java)
        assertTrue(main.isFinishing)
        assertEquals("", GlobalValue.userData.tokenId)
    }

    /** A11: 24 h without interaction also ends at Login. */
    @Test
    fun logoutAfterADayWithoutInteraction() {
        val main = openMain("noauthuser", "NoAuth@123")
        // 24 h minus 5 s passes with nothing started. Ten seconds more, 24 h plus 5 s in all,
        // crosses the limit, so Login is started and Main finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(24).minusSeconds(5))
        assertNull(nextStarted())
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(main.isFinishing)
    }

    /**
     * A12: the OTP check runs with the loading dialog up; the server refuses the expired token and
     * the call's failure shows the default error toast.
     */
    @Test
    fun failedCallShowsLoadingThenDefaultError() {
        val main = openMain("otpuser", "Otp@12345")
        // For otpuser, Main shows a DialogOtp after login, and the test enters the codes into it.
        idleUntil { main.supportFragmentManager.fragments.any { it is DialogOtp } }
        val otp = main.supportFragmentManager.fragments.first { it is DialogOtp } as DialogOtp
        val shown = mutableListOf<Fragment>()
        // The progress dialog may already be gone when the test checks, so every fragment that
        // resumes from here on is recorded.
        main.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) { shown += f }
        }, false)
        // The token is expired on the server before the codes are entered, so the check is refused
        // even with the right email and SMS codes from the outbox.
        server("POST", "expire?user=otpuser")
        val codes = server("GET", "outbox?user=otpuser")
        type(otp.binding.edtDataEmail, codes["email"].asString)
        type(otp.binding.edtDataPhone, codes["sms"].asString)
        tap(otp.binding.tvPositive)
        idleUntil { latestToast() == main.getString(R.string.ca_error_fail_default) }
        // Also waits for the progress dialog to close, then checks that it had been shown and that
        // the access token was cleared.
        idleUntil { main.supportFragmentManager.fragments.none { it is DialogProgress } }
        assertTrue(shown.any { it is DialogProgress })
        assertEquals("", GlobalValue.userData.accessToken)
    }

    /** A12: loading started twice at once shows one dialog, which a rotation keeps until loading ends. */
    @Test
    fun loadingDialogStartedTwiceThenRotated() {
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup()
        val loading = screen.get().getViewModel().isLoading()
        // Setting loading to true twice in a row must still produce only one progress dialog.
        loading.value = true
        loading.value = true
        shadowOf(getMainLooper()).idle()
        // Recreating the activity stands for a rotation. The new instance still shows one dialog,
        // and setting loading to false removes it.
        screen.recreate()
        shadowOf(getMainLooper()).idle()
        val shown = { screen.get().supportFragmentManager.fragments.filterIsInstance<DialogProgress>() }
        assertEquals(1, shown().size)
        loading.value = false
        shadowOf(getMainLooper()).idle()
        assertEquals(0, shown().size)
    }
}
