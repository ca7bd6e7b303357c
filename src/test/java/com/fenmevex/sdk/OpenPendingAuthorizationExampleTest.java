package com.fenmevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.GetRegisteredDevices;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;
import com.fenmevex.sdk.managers.GoSignManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example of a host app's part (job S2): its activity calls
 * GoSignManager.openPendingAuthorization with the user, its client credentials and the server URL
 * (the app's setting server_base_url plus "adss/service/ras"); the SDK's screen then gets a client
 * token, the server's about reply and the user's devices, and enrols the user.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPendingAuthorizationExampleTest {

    @Before
    public void setUp() {
        SdkHost.setUp(true);
    }

    @Test
    public void hostActivityOpensThePendingAuthorisationScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoSignManager.getInstance().openPendingAuthorization(host, "otpuser", SdkHost.CLIENT_ID, SdkHost.CLIENT_SECRET, SdkHost.url());

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GoSignManager.LOGIN_AUTHENTICATION_REQUEST_CODE, started.requestCode);
        PendingAuthorizationRequest screen = Robolectric.buildActivity(PendingAuthorizationRequest.class, started.intent).setup().get();

        // the user has no device yet, so enrolment starts: this user's second factor is the OTP
        SdkHost.idleUntil(() -> screen.getFragmentManager().findFragmentByTag(OtpVerifyDialog.class.getCanonicalName()) != null);
        Dialog otp = ((DialogFragment) screen.getFragmentManager().findFragmentByTag(OtpVerifyDialog.class.getCanonicalName())).getDialog();
        assertTrue(otp.isShowing());
        assertEquals("Enter the codes we sent by SMS to *******001 and by email to o******@example.com", SdkHost.text(otp, R.id.note));
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).toUpperCase(), screen.getTitle().toString());
    }

    @Test
    public void missingDataShowsTheAlert() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoSignManager.getInstance().openPendingAuthorization(host, "otpuser", SdkHost.CLIENT_ID, "", SdkHost.url());

        SdkHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(host.getString(R.string.GOSIGN_DEVICE_SETTINGS_MISSING_REQUIRED_DATA),
                SdkHost.text(ShadowDialog.getLatestDialog(), R.id.reason));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anUnknownUsersDeviceLookupFails() {
        SdkHost.open("nobody");
        assertEquals("Unknown user nobody", SdkHost.text(SdkHost.nextDialog(null), R.id.reason));
        assertEquals(404, new GetRegisteredDevices().send().getStatusCode());
    }
}
