/*
 * Checks push handling and the start from a notification against the stub server. The first test
 * waits for main's push token on the server, posts a request, then hands a message straight to the
 * service. The screen must then reload the request and post exactly one notification, whose
 * intent, given to SplashActivity, leads to MainActivity. The second test clears the user data, so
 * the same action leads to LoginActivity instead.
 */
package com.ixreria.notification

import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.ixreria.AppTestSupport
import com.ixreria.AppTestSupport.awaitStarted
import com.ixreria.AppTestSupport.idleUntil
import com.ixreria.AppTestSupport.registeredMain
import com.ixreria.AppTestSupport.server
import com.ixreria.AppTestSupport.state
import com.ixreria.activity.login.LoginActivity
import com.ixreria.activity.main.MainActivity
import com.ixreria.activity.splash.SplashActivity
import com.ixreria.viewmodel.GlobalValue
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push (job A10) and the start from a notification (job A2), against the stub server. */
@RunWith(RobolectricTestRunner::class)
class CloudCaFirebaseServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AppTestSupport.setUp()

    @Test
    fun pushReloadsMainAndItsNotificationOpensMain() {
        val main = registeredMain()
        // Waits until main has sent its push token, so the server holds exactly one for this user
        // before the message arrives.
        idleUntil("push token on the server") {
            state("noauthuser")["push_tokens"].asJsonArray.size() == 1
        }
        server("POST", "requests", """{"user_id":"noauthuser","document":"Invoice.pdf"}""")

        // Delivered as the push system does: the service is created and handed the message.
        Robolectric.setupService(CloudCaFirebaseService::class.java)
            .onMessageReceived(RemoteMessage(mapOf("title" to "MySign", "body" to "Invoice.pdf")))

        val sign = main.binding.mainLayout.layoutMainRequest.binding
        idleUntil("request reloaded") { sign.tvDocumentName.text.toString() == "Invoice.pdf" }
        // single() fails unless the message produced exactly one notification.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("MySign", shadowOf(notification).contentTitle.toString())
        // savedIntent is the intent inside the notification's PendingIntent; its action extra must
        // be ACTION_REQUEST_SIGN.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity.ACTION_REQUEST_SIGN, intent.getStringExtra(SplashActivity.DATA_KEY_ACTION))
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        awaitStarted(MainActivity::class.java)
    }

    @Test
    fun notificationWithoutSessionOpensLogin() {
        // With no user data, the same start must end at login rather than main.
        GlobalValue.clearUserData()
        val intent = Intent(app, SplashActivity::class.java)
            .putExtra(SplashActivity.DATA_KEY_ACTION, SplashActivity.ACTION_REQUEST_SIGN)
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        awaitStarted(LoginActivity::class.java)
    }
}
