/*
 * Opens the pending-request screen for users whose enrolment asks for different second factors and
 * follows each one to the fingerprint registration dialog. The OTP tests fill the dialog's two
 * code fields from the stub server's outbox, so the codes match what the server sent, and cover
 * both the rejected and the accepted path. A settings hook changes the server version so the
 * legacy OTP form is chosen. Dialog fragments are found by their tags, so a renamed tag breaks
 * these waits.
 */
package com.fenmevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job S3: a new user is enrolled from the login fragment; the server's reply picks the OTP dialog
 * (the typed form, or the legacy form with both codes) or no authentication. Once the user's token
 * is saved the pending-request screen starts the device registration.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrolmentTest {
    /**
     * Tags for finding the dialog fragments the screen adds; the registration tag is a fixed
     * string.
     */
    private static final String OTP_TAG = OtpVerifyDialog.class.getCanonicalName();
    private static final String REGISTRATION_TAG = "Finger Print";

    @Before
    public void setUp() {
        // With a finger enrolled, enrolment ends at the fingerprint registration dialog.
        SdkHost.setUp(true);
    }

    @Test
    public void otpDialogVerifiesTheCodesAndRegistrationStarts() {
        PendingAuthorizationRequest screen = SdkHost.open("otpuser");
        Dialog otp = SdkHost.dialogFragment(screen, OTP_TAG);

        // An email code taken from no outbox sits beside the real SMS code, and the server rejects
        // the pair with the message below.
        type(otp, R.id.otp_email, "000000");
        type(otp, R.id.otp_mobile, SdkHost.code("otpuser", "sms"));
        SdkHost.press(otp, DialogInterface.BUTTON_POSITIVE);
        // The error alert appears over the OTP dialog, which stays open for another try.
        Dialog error = SdkHost.nextDialog(otp);
        assertEquals("The OTP is wrong or has expired", SdkHost.text(error, R.id.reason));
        SdkHost.press(error, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(otp.isShowing());

        type(otp, R.id.otp_email, SdkHost.code("otpuser", "email"));
        SdkHost.press(otp, DialogInterface.BUTTON_POSITIVE);
        // Accepted codes lead on to the registration dialog and leave a user token saved.
        assertNotNull(SdkHost.dialogFragment(screen, REGISTRATION_TAG));
        assertFalse(GoSignPreferences.getUserAccessToken().isEmpty());
    }

    @Test
    public void legacyOtpDialogNeedsBothCodes() {
        // Server version 6.2.0 in the settings selects the legacy form, which receives an
        // OtpResponse as its argument.
        SdkHost.server("POST", "settings", "{\"version\":\"6.2.0\"}");
        PendingAuthorizationRequest screen = SdkHost.open("otpuser");
        Dialog otp = SdkHost.dialogFragment(screen, OTP_TAG);
        assertTrue(screen.getFragmentManager().findFragmentByTag(OTP_TAG).getArguments().getSerializable("otp_response") instanceof OtpResponse);
        // The note shows the masked contact details from the server's reply.
        assertEquals("Enter the codes we sent by SMS to *******001 and by email to o******@example.com", SdkHost.text(otp, R.id.note));

        type(otp, R.id.otp_mobile, SdkHost.code("otpuser", "sms"));
        SdkHost.press(otp, DialogInterface.BUTTON_POSITIVE);
        // With the email field empty, the dialog sets an error on that field instead of going on.
        assertEquals(screen.getString(R.string.GOSIGN_OTP_DIALOG_ERROR), ((EditText) otp.findViewById(R.id.otp_email)).getError().toString());

        type(otp, R.id.otp_email, SdkHost.code("otpuser", "email"));
        SdkHost.press(otp, DialogInterface.BUTTON_POSITIVE);
        assertNotNull(SdkHost.dialogFragment(screen, REGISTRATION_TAG));
    }

    @Test
    public void noAuthenticationGoesStraightToRegistration() {
        // This user has no second factor, so no OTP dialog appears.
        PendingAuthorizationRequest screen = SdkHost.open("noauthuser");
        assertNotNull(SdkHost.dialogFragment(screen, REGISTRATION_TAG));
        // The request layout stays hidden while the phone is not yet registered.
        assertEquals(View.GONE, screen.getPendingAuthorizationRequestFragment().getView().findViewById(R.id.layout_request).getVisibility());
    }

    /**
     * Sets the field's text directly, as typing would.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
