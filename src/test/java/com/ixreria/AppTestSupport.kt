package com.ixreria

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixreria.activity.login.LoginActivity
import com.ixreria.activity.main.MainActivity
import com.ixreria.dialog.DialogQuestion
import com.ixreria.dialog.progress.DialogProgressUtils
import com.ixreria.viewmodel.GlobalValue
import com.ixreria.widget.CustomEditText
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.Host

/** Shared steps of the app's tests: the host, waiting for the server's replies, typing, tapping, the way to Main. */
object AppTestSupport {
    private val http = OkHttpClient()

    fun setUp() {
        // lifecycle's AndroidViewModelFactory keeps the first Application it was given in a static;
        // a phone has one Application, but each Robolectric test makes a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        Host.setUp()
        server("POST", "reset")
        // The app keeps these in process-wide objects; each test starts signed out.
        GlobalValue.clearUserData()
        DialogProgressUtils.dialogLoading = null
    }

    /** Runs the main looper until [condition] holds; the calls run on real threads. */
    fun idleUntil(what: String = "the condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A test hook of the stub server (reset, outbox, state, expire, requests), at the app's server URL. */
    fun server(method: String, hook: String, json: String = "{}"): JsonObject {
        val url = RuntimeEnvironment.getApplication().getString(R.string.server_base_url) + "stub/" + hook
        val body = if (method == "POST") json.toRequestBody("application/json".toMediaType()) else null
        http.newCall(Request.Builder().url(url).method(method, body).build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject
        }
    }

    /** The latest code the server sent to [user] by SMS. */
    fun smsCode(user: String): String? =
        server("GET", "outbox?user=$user").get("sms")?.takeUnless { it.isJsonNull }?.asString

    /** The server's record of [user]: devices, requests, push tokens. */
    fun state(user: String): JsonObject = server("GET", "state?user=$user")

    /** The login screen, once the app params are in, with both fields typed and the login button tapped. */
    fun login(user: String, password: String): LoginActivity {
        val login = start(LoginActivity::class.java)
        idleUntil("app params") { GlobalValue.urlConfig != null }
        type(login.binding.edtUsername, user)
        type(login.binding.edtPassword, password)
        tap(login.binding.btnLogin)
        return login
    }

    /** Logs in and opens the Main screen the login starts. */
    fun openMain(user: String, password: String): MainActivity {
        login(user, password)
        return start(MainActivity::class.java, awaitStarted(MainActivity::class.java))
    }

    /** Logs in as noauthuser (no second factor) and registers this phone from the register panel. */
    fun registeredMain(): MainActivity {
        val main = openMain("noauthuser", "NoAuth@123")
        val panel = main.binding.mainLayout.ctrRegisterDevice
        idleUntil("register panel") { panel.visibility == View.VISIBLE }
        tap(main.binding.mainLayout.tvRegisterDevice)
        idleUntil("registration") { panel.visibility == View.GONE }
        return main
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity the app started, taken off Robolectric's list. */
    fun nextStarted(): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun awaitStarted(type: Class<*>): Intent {
        var next: Intent? = null
        idleUntil(type.simpleName) { next = nextStarted(); next != null }
        assertEquals(type.name, next!!.component!!.className)
        return next!!
    }

    fun type(field: CustomEditText, text: String) = field.editText.setText(text)

    /** A tap; the screens drop taps closer than 300 ms to the previous one. */
    fun tap(view: View) {
        Thread.sleep(310)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tapSpan(view: TextView) {
        val text = view.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(view)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun awaitToast(text: String) = idleUntil { latestToast() == text }

    fun question(activity: FragmentActivity): DialogQuestion? =
        activity.supportFragmentManager.findFragmentByTag(DialogQuestion::class.java.name) as DialogQuestion?
}
