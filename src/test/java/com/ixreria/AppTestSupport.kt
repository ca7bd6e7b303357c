package com.ixreria

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixreria.dialog.DialogQuestion
import com.ixreria.dialog.progress.DialogProgressUtils
import com.ixreria.viewmodel.GlobalValue
import com.ixreria.widget.CustomEditText
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.host.Host

/** Shared steps of the app's tests: the host, waiting for the server's replies, typing, tapping. */
object AppTestSupport {
    fun setUp() {
        Host.setUp()
        // The app keeps these in process-wide objects; each test starts signed out.
        GlobalValue.clearUserData()
        DialogProgressUtils.dialogLoading = null
    }

    /** Runs the main looper until [condition] holds; the calls run on real threads. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The next activity the app started, taken off Robolectric's list. */
    fun nextStarted(): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun awaitStarted(type: Class<*>): Intent {
        var next: Intent? = null
        idleUntil { next = nextStarted(); next != null }
        assertTrue(next!!.component!!.className, next!!.component!!.className == type.name)
        return next!!
    }

    fun type(field: CustomEditText, text: String) = field.editText.setText(text)

    /** A tap; the screens drop taps closer than 300 ms to the previous one. */
    fun tap(view: android.view.View) {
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
