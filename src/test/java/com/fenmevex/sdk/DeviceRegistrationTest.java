/*
 * Registers the phone through the pending-request screen in three ways: with a matching
 * fingerprint, with a PIN accepted after one cancelled attempt, and with a settings reply whose
 * key type is unsupported, which ends in an error. Both successful runs end in assertInstalled. It
 * checks that the device ID the SDK saved appears both at the server and in the subject of the
 * certificate stored under the user's alias. waitForPin stands in for the system PIN screen: it
 * catches the activity the SDK starts, and the test answers it with receiveResult.
 */
package com.fenmevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.managers.GoSignManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

/**
 * Job S5: the phone registers: device settings, a key pair in the key store, the user's finger or
 * PIN, a CSR, and the issued certificate installed under the user's alias.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

    @Test
    public void fingerprintRegistersTheDevice() throws Exception {
        // The finger is enrolled, so registration goes through the fingerprint dialog.
        SdkHost.setUp(true);
        // A one-element array lets the anonymous listener hand the activity back to the test.
        Activity[] registered = new Activity[1];
        GoSignManager.getInstance().setDeviceRegistrationListener(new GoSignManager.DeviceRegistrationListener() {
            public void deviceRegistrationSucceeded(Activity activity) {
                registered[0] = activity;
            }

            public void deviceRegistrationFailed(Activity activity, Response response) {
            }
        });

        PendingAuthorizationRequest screen = SdkHost.registerWithFingerprint("biouser");
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_SUCCESS_REMOTE_SIGNING_REGISTRATION_MSG), SdkHost.text(success, R.id.reason));
        // By the time this press returns, the listener has received the screen, as the assertion
        // below shows.
        SdkHost.press(success, DialogInterface.BUTTON_NEGATIVE);
        assertSame(screen, registered[0]);
        // Clears the listener on the shared singleton so later tests are not called back.
        GoSignManager.getInstance().setDeviceRegistrationListener(null);

        assertInstalled("biouser");
    }

    @Test
    public void pinRegistersTheDeviceAfterARetry() throws Exception {
        // No finger is enrolled, so registration asks for the PIN instead.
        SdkHost.setUp(false);
        PendingAuthorizationRequest screen = SdkHost.open("noauthuser");

        ShadowActivity.IntentForResult pin = waitForPin(screen);
        // Cancelling the PIN leaves the screen open with a retry button rather than finishing it.
        shadowOf(screen).receiveResult(pin.intent, Activity.RESULT_CANCELED, null);
        Button retry = screen.findViewById(R.id.button_refresh);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(screen.getString(R.string.GOSIGN_COMMON_RETRY), retry.getText().toString());

        // Retry starts the PIN request again; this time RESULT_OK lets registration go on to the
        // certificate.
        retry.performClick();
        pin = waitForPin(screen);
        shadowOf(screen).receiveResult(pin.intent, Activity.RESULT_OK, null);
        // With null as the previous dialog, any showing dialog that is not a progress dialog is
        // accepted, here the success alert.
        Dialog success = SdkHost.nextDialog(null);
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_SUCCESS_REMOTE_SIGNING_REGISTRATION_MSG), SdkHost.text(success, R.id.reason));
        assertInstalled("noauthuser");
    }

    @Test
    public void anUnsupportedKeyTypeEndsTheRegistration() {
        SdkHost.setUp(false);
        // With DSA as the key type, registration stops at the generic error alert, and the screen
        // finishes once the alert is accepted.
        SdkHost.server("POST", "settings", "{\"user_id\":\"noauthuser\",\"key_type\":\"DSA\"}");
        PendingAuthorizationRequest screen = SdkHost.open("noauthuser");

        Dialog error = SdkHost.nextDialog(null);
        assertEquals(screen.getString(R.string.GOSIGN_COMMON_ERROR_MSG), SdkHost.text(error, R.id.reason));
        SdkHost.ok(error);
        assertTrue(screen.isFinishing());
    }

    private static ShadowActivity.IntentForResult waitForPin(PendingAuthorizationRequest screen) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the started request; each call of
        // getNextStartedActivityForResult takes one off the queue.
        SdkHost.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(25, started[0].requestCode);
        return started[0];
    }

    /** The server holds the device the SDK saved, and the key store holds the issued certificate. */
    private static void assertInstalled(String user) throws Exception {
        // The device ID the SDK saved links the server record to the certificate.
        String deviceID = GoSignPreferences.getDeviceSettings().getDeviceID();
        assertTrue(SdkHost.server("GET", "state?user=" + user, null).get("devices").toString().contains(deviceID));
        // AndroidKeyStore takes no input stream, so load(null) just opens it.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(user);
        assertTrue(cert.getSubjectX500Principal().toString().contains(deviceID));
        // A subject that differs from the issuer shows the certificate is not self-signed, so it
        // is the issued one.
        assertNotEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
        // Registration also turns on the remember-me flag.
        assertTrue(GoSignPreferences.isRemember());
    }
}
