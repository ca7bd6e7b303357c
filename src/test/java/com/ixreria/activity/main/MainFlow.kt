package com.ixreria.activity.main

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixreria.activity.login.LoginActivity
import com.ixreria.dialog.progress.DialogProgressUtils
import com.ixreria.viewmodel.GlobalValue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.host.Host
import java.net.HttpURLConnection
import java.net.URL

/**
 * The steps the signed-in tests share: the host set-up, the stub server's test hooks, waiting on
 * the main looper while the app's calls run on their own threads, and the way from the login
 * screen to Main.
 */
object MainFlow {

    fun setUp() {
        // lifecycle's AndroidViewModelFactory keeps the first Application it was given in a static;
        // a phone has one Application, but each Robolectric test makes a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        Host.setUp()
        hook("reset", "{}")
        DialogProgressUtils.dialogLoading = null
    }

    /** GET /stub/<path>, or POST with [body]. */
    fun hook(path: String, body: String? = null): JsonObject {
        val port = Integer.getInteger("stub.server.port", 18443)
        val c = URL("http://127.0.0.1:$port/stub/$path").openConnection() as HttpURLConnection
        if (body != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    fun state(user: String): JsonObject = hook("state?user=$user")

    fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun nextStarted(what: String): Intent {
        var next: Intent? = null
        idleUntil(what) {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            next != null
        }
        return next!!
    }

    /** Logs in on the login screen and opens the Main screen it starts. */
    fun login(user: String, password: String): MainActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil("app params") { GlobalValue.urlConfig != null }
        login.binding.edtUsername.setText(user)
        login.binding.edtPassword.setText(password)
        login.binding.btnLogin.performClick()
        val intent = nextStarted("Main")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Logs in as noauthuser (no second factor) and registers this phone from the register panel. */
    fun registeredMain(): MainActivity {
        val main = login("noauthuser", "NoAuth@123")
        val panel = main.binding.mainLayout.ctrRegisterDevice
        idleUntil("register panel") { panel.visibility == View.VISIBLE }
        main.binding.mainLayout.tvRegisterDevice.performClick()
        idleUntil("registration") { panel.visibility == View.GONE }
        return main
    }
}
