/*
 * Drives the pending-request screen through Robolectric against the stub server. setUp registers a
 * user's phone by fingerprint, queues one request and waits for it to show, and then each test
 * acts on that request. Results are checked three ways: the screen's result code, the latest toast
 * or dialog text, and the request status the server stores, read through SdkHost.state. The order
 * in setUp matters: the request is queued only after registration, and the success alert is
 * dismissed before the wait for the request layout.
 */
package com.fenmevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.asynctasks.ras.ProcessAuthorizationRequestTask;
import com.fenmevex.sdk.dialogs.RequestSigningDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job S6: a queued request shows on the registered phone; authorising signs it with the device key
 * after the finger matches and the server verifies the signature; declining deletes it. With no
 * request left the screen closes with the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorisationRequestTest {
    /**
     * The screen left open by registration in setUp; each test works on this same instance.
     */
    private PendingAuthorizationRequest screen;

    @Before
    public void setUp() {
        // True enrols a fingerprint, which registerWithFingerprint needs in order to match a
        // finger.
        SdkHost.setUp(true);
        screen = SdkHost.registerWithFingerprint("biouser");
        SdkHost.queueRequest("biouser", "Contract.pdf");
        // Dismisses the registration success alert that registerWithFingerprint leaves showing.
        SdkHost.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        View request = screen.findViewById(R.id.layout_request);
        // The request arrives asynchronously, so the looper runs until the request layout turns
        // visible.
        SdkHost.idleUntil(() -> request.getVisibility() == View.VISIBLE);
        // Checks that the header shows the signing prompt once the request is on screen.
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_MSG),
                ((android.widget.TextView) screen.findViewById(R.id.textview_header_label)).getText().toString());
    }

    @Test
    public void authorisingSendsAVerifiedSignature() {
        screen.findViewById(R.id.button_authorize).performClick();
        // Waits for the signing dialog to be up before the finger match is simulated.
        SdkHost.dialogFragment(screen, RequestSigningDialog.class.getCanonicalName());
        SdkHost.fingerprint().authenticationSucceeds();

        // Signing and verification finish asynchronously; the screen finishing shows no request is
        // left.
        SdkHost.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_SIGN_SUCCESS), ShadowToast.getTextOfLatestToast());
        // state reads the user's first request, which is the only one queued in setUp.
        assertEquals("AUTHORISED", SdkHost.state("biouser", "requests").get("status").getAsString());

        // an answer that times out once the screen is gone stops quietly
        ProcessAuthorizationRequestTask late = new ProcessAuthorizationRequestTask(null);
        // The task gets no screen, and send is overridden to return a timeout response without
        // contacting the server.
        late.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ProcessAuthorizationRequest("late", "") {
            public Response send() {
                return timeOutResponse();
            }
        });
        // Only reaching FINISHED within the wait is asserted; what the task does with the response
        // is not checked.
        SdkHost.idleUntil(() -> late.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void authorisingARequestWithoutAHashAlgorithm() {
        // Makes the server's settings reply carry a null hash algorithm.
        SdkHost.server("POST", "settings", "{\"hash_algorithm\":null}");
        // Refresh makes the screen ask the server again, and the wait below confirms it now holds
        // the null.
        screen.findViewById(R.id.button_refresh).performClick();
        SdkHost.idleUntil(() -> screen.getAuthorizedSigningResponse().getHashAlgorithm() == null);
        // Reuses the authorise path, so signing must still succeed and verify with no hash
        // algorithm given.
        authorisingSendsAVerifiedSignature();
    }

    @Test
    public void decliningDeletesTheRequest() {
        // The cancel menu item first asks for confirmation.
        shadowOf(screen).clickMenuItem(R.id.menu_item_cancel);
        Dialog confirm = ShadowDialog.getLatestDialog();
        SdkHost.ok(confirm);
        // Passing the confirmation dialog makes nextDialog wait for a different one, here the
        // declined notice.
        Dialog declined = SdkHost.nextDialog(confirm);
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_SIGN_CANCEL), SdkHost.text(declined, R.id.reason));
        SdkHost.ok(declined);

        SdkHost.idleUntil(screen::isFinishing);
        // The declined request reaches the host as RESULT_CANCELED and is marked CANCELLED at the
        // server.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("CANCELLED", SdkHost.state("biouser", "requests").get("status").getAsString());
    }
}
