/*
 * Drives MainActivity under Robolectric against the stub server through AppTestSupport. Each test
 * builds its own server state (posting requests or expiring the session), opens main either by
 * logging in or already registered, acts on the views, then checks both the screen and what the
 * server and the app's Room table hold. setUp resets the shared support before each test. Every
 * wait goes through idleUntil with a label and a condition. Tests that reach a biometric step call
 * enrolFinger first.
 */
package com.ixreria.activity.main

import android.hardware.fingerprint.FingerprintManager
import android.view.View
import com.ixreria.AppTestSupport
import com.ixreria.AppTestSupport.idleUntil
import com.ixreria.AppTestSupport.openMain
import com.ixreria.AppTestSupport.registeredMain
import com.ixreria.AppTestSupport.server
import com.ixreria.AppTestSupport.state
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest
import com.ixreria.R
import com.ixreria.database.ManagerDatabase
import com.ixreria.dialog.DialogOtp
import com.ixreria.viewmodel.GlobalValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

/** Main after login, against the stub server (jobs A6, A7, A8, A9 and the idle logout of A11). */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = AppTestSupport.setUp()

    /** An enrolled finger, as the sensor reports it. */
    private fun enrolFinger() =
        Shadow.extract<ShadowFingerprintManager>(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java)).apply {
            // Both the hardware flag and one enrolled print are set, so the shadowed sensor
            // reports that it can authenticate.
            setIsHardwareDetected(true)
            setDefaultFingerprints(1)
        }

    /** The device id in the app's Room table. */
    private fun localDeviceId(main: MainActivity) =
        ManagerDatabase.getInstance(main).managerModelDao().checkUserRegisterDevice("noauthuser")?.deviceId

    @Test
    fun otpUserEntersTheCodesSentAndSeesTheProfile() {
        val main = openMain("otpuser", "Otp@12345")
        var dialog: DialogOtp? = null
        // The dialog is looked up by the tag "javaClass" on each pass. The nullable cast lets the
        // lookup give null until the dialog is added, and waiting for isResumed holds back until
        // its views can be touched.
        idleUntil("OTP dialog") {
            dialog = main.supportFragmentManager.findFragmentByTag("javaClass") as DialogOtp?
            dialog?.isResumed == true
        }
        // Asks the stub server what was sent to otpuser. The reply's "email" and "sms" fields
        // carry the two codes typed below, which is why both fields must be visible first.
        val sent = server("GET", "outbox?user=otpuser")
        dialog!!.binding.apply {
            assertEquals(View.VISIBLE, tvContentEmail.visibility)
            assertEquals(View.VISIBLE, tvContentPhone.visibility)
            edtDataEmail.setText(sent["email"].asString)
            edtDataPhone.setText(sent["sms"].asString)
            tvPositive.performClick()
        }
        // Submitting the codes must end with an access token; the header is then waited on by its
        // phone number before its texts are compared.
        idleUntil("tokens") { GlobalValue.userData.accessToken.isNotEmpty() }
        val header = main.navHeaderBinding
        idleUntil("profile") { header.tvPhoneNumber.text.isNotEmpty() }
        assertEquals("otpuser", header.tvCode.text.toString())
        assertEquals("otpuser@example.com", header.tvEmail.text.toString())
        assertEquals("0901000001", header.tvPhoneNumber.text.toString())
        // The version line is the string resource ca_version formatted with "1.0.0".
        assertEquals(main.getString(R.string.ca_version, "1.0.0"), main.binding.tvVersion.text.toString())
    }

    @Test
    fun unregisteredPhoneRegistersFromThePanel() {
        enrolFinger()
        val main = registeredMain()
        // single() fails the test unless exactly one device is on the server for this user.
        val device = state("noauthuser")["devices"].asJsonArray.single().asJsonObject
        assertEquals("EC", device["key_algorithm"].asString)
        // The key pair is made in software, whatever the fingerprint sensor.
        assertTrue(device["biometric"].asBoolean)
        assertFalse(device["secure_element"].asBoolean)
        // The same device id must appear in three places: the server, the local Room row and
        // GlobalValue.
        assertEquals(device["device_id"].asString, localDeviceId(main))
        assertEquals(device["device_id"].asString, GlobalValue.userData.deviceIdCA)
    }

    @Test
    fun drawerDeletesTheDeviceOnBothSides() {
        val main = registeredMain()
        // Chooses the drawer's delete item as a tap would. The register panel showing again marks
        // the end of the delete, after which the server list and the local row must both be empty.
        main.binding.navView.menu.performIdentifierAction(R.id.nav_delete_device, 0)
        val panel = main.binding.mainLayout.ctrRegisterDevice
        idleUntil("register panel again") { panel.visibility == View.VISIBLE }
        assertEquals(0, state("noauthuser")["devices"].asJsonArray.size())
        assertNull(localDeviceId(main))
    }

    @Test
    fun requestsShowAndAreCancelledOrSignedAfterTheFingerprint() {
        // Both requests are posted before main opens, so it shows Loan.pdf first and, after the
        // cancel, Contract.pdf, the order the final status list expects.
        for (document in listOf("Loan.pdf", "Contract.pdf")) {
            server("POST", "requests", """{"user_id":"noauthuser","document":"$document","originator":"Bank A"}""")
        }
        val main = registeredMain()
        val sign = main.binding.mainLayout.layoutMainRequest.binding
        idleUntil("first request") { sign.tvDocumentName.text.toString() == "Loan.pdf" }
        assertEquals("Bank A", sign.tvUserShare.text.toString())
        // The request's age is shown as a whole number followed by s, for example "42s".
        assertTrue(sign.tvTimeRequest.text.matches(Regex("\\d+s")))

        sign.tvCancel.performClick()
        idleUntil("second request") { sign.tvDocumentName.text.toString() == "Contract.pdf" }
        // showedToast checks that a toast with exactly this text was shown at some point in the
        // test.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.ca_cancel_request_success)))

        // The prompt is passed as the user would.
        enrolFinger()
        sign.tvSuccess.performClick()
        idleUntil("fingerprint prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Only after the shadowed prompt succeeds does the sign go through and the no-request view
        // appear.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        idleUntil("no request left") { sign.lnNoRequest.visibility == View.VISIBLE }
        assertTrue(ShadowToast.showedToast(main.getString(R.string.ca_accept_request_success)))
        // Statuses come back in posting order: the cancelled Loan.pdf, then the signed
        // Contract.pdf.
        val statuses = state("noauthuser")["requests"].asJsonArray.map { it.asJsonObject["status"].asString }
        assertEquals(listOf("CANCELLED", "AUTHORISED"), statuses)
    }

    /** Once the session has ended, each call that fails ends the loading state; a sign stops waiting. */
    @Test
    fun failedCallsEndTheLoading() {
        server("POST", "requests", """{"user_id":"noauthuser","document":"Loan.pdf"}""")
        val main = registeredMain()
        val layout = main.binding.mainLayout.layoutMainRequest
        idleUntil("request") { layout.binding.tvDocumentName.text.toString() == "Loan.pdf" }
        // The session is expired only after the request is on screen, so the request list has
        // loaded but every call below fails.
        server("POST", "expire?user=noauthuser")
        // The loading LiveData is read once; ends runs each call and then waits until that value
        // is false.
        val loading = main.mainViewModel.isLoading()
        fun ends(what: String, call: () -> Unit) {
            call()
            idleUntil("$what to end the loading") { loading.value == false }
        }
        enrolFinger()
        ends("sign") {
            layout.binding.tvSuccess.performClick()
            idleUntil("fingerprint prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        }
        // A failed sign must also clear signRequestWaiting, not only the loading flag.
        assertFalse(layout.signRequestWaiting)
        ends("delete") { main.binding.navView.menu.performIdentifierAction(R.id.nav_delete_device, 0) }
        ends("device list") { main.checkDeviceRegister() }
        ends("register") { main.mainViewModel.registerDevice(main) {} }
        // An empty CreateCertificateRequest is enough, as this call only has to fail and end the
        // loading.
        ends("certificate") { main.mainViewModel.callRegisterDevice(CreateCertificateRequest()) {} }
    }
}
