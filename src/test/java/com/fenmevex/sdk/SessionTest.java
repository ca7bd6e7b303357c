/*
 * Drives the SDK end to end against the stub server under Robolectric. Each test starts from
 * SdkHost.setUp(true), and SdkHost.server reads or changes the server's record through its test
 * hooks. The first three tests register user biouser with a fingerprint, then wait with
 * SdkHost.idleUntil for the asynchronous work to finish. They then check what the SDK left in
 * three places: the PendingAuthorizationRequest screen's result, GoSignPreferences, and the
 * server's devices and push tokens.
 */
package com.fenmevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.account.DeviceRegistrationPushNotification;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;
import com.fenmevex.sdk.asynctasks.authentication.AuthenticationTask;
import com.fenmevex.sdk.asynctasks.revokepush.UnRegisterPushTask;
import com.fenmevex.sdk.helper.GoSignIntentHelper;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs S7 and S8: the registered phone is deregistered from the screen's menu (its push token too)
 * or by the host through GoSignManager.deRegisterDevice, which first refreshes an expired token; a
 * token the server no longer accepts (401) ends the session, and a call rejected with no screen or
 * listener to tell only stops.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        SdkHost.setUp(true);
    }

    @Test
    public void menuDeregistersTheDeviceAndItsPushToken() {
        PendingAuthorizationRequest screen = SdkHost.registerWithFingerprint("biouser");
        // The stored push token and the one registered on the server are the same value, so the
        // server's push_tokens list for biouser holds it until the deregistration removes it.
        GoSignPreferences.saveString("firebase_token", "push-1");
        assertEquals(200, new DeviceRegistrationPushNotification("push-1").send().getStatusCode());
        // Closes the dialog left open after registration with its negative button; only then does
        // the test wait for the screen's menu to offer deregistration.
        SdkHost.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        SdkHost.idleUntil(() -> screen.menu != null && screen.menu.findItem(R.id.menu_item_deregister).isVisible());

        // Clicking the item opens a confirmation dialog; OK on it starts the deregistration, and
        // nextDialog returns the dialog that follows the confirmation, here the success message.
        shadowOf(screen).clickMenuItem(R.id.menu_item_deregister);
        Dialog confirm = ShadowDialog.getLatestDialog();
        SdkHost.ok(confirm);
        Dialog done = SdkHost.nextDialog(confirm);
        assertEquals(screen.getString(R.string.GOSIGN_REMOTE_SIGNING_DEVICE_DEREGISTRATION_SUCCESSFUL_DELETED_MSG), SdkHost.text(done, R.id.reason));
        // The push token's removal is polled rather than asserted, so the check does not depend on
        // it finishing before the success dialog appears.
        SdkHost.idleUntil(() -> SdkHost.server("GET", "state?user=biouser", null).getAsJsonArray("push_tokens").size() == 0);
        SdkHost.ok(done);

        // After OK the screen finishes with RESULT_CANCELED. The deregistration itself is reported
        // through the DEVICE_DEREGISTERED flag in GoSignIntentHelper and the cleared registration
        // flag in GoSignPreferences.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(0, SdkHost.server("GET", "state?user=biouser", null).getAsJsonArray("devices").size());
        assertEquals(true, GoSignIntentHelper.getInstance().getData("DEVICE_DEREGISTERED"));
        assertFalse(GoSignPreferences.isDeviceAlreadyRegistered());
    }

    @Test
    public void deRegisterDeviceRefreshesAnExpiredToken() throws Exception {
        PendingAuthorizationRequest screen = SdkHost.registerWithFingerprint("biouser");
        // The token's lifetime passes: the server rejects it and the SDK's stored expiry is behind.
        SdkHost.server("POST", "expire?user=biouser", "{}");
        screen.getSharedPreferences(screen.getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE)
                .edit().putLong("expiry" + GoSignPreferences.getUserID(), 0).commit();
        assertTrue(Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry()));
        // Kept to show after the call that a new token replaced it.
        String expired = GoSignPreferences.getUserAccessToken();

        // A one-element array lets the anonymous listener hand its response back, since a captured
        // local cannot be reassigned; the wait ends as soon as either callback fills it.
        Response[] result = new Response[1];
        GoSignManager.getInstance().deRegisterDevice(new GoSignManager.OnSessionListener() {
            public void onSuccess(Response response) {
                result[0] = response;
            }

            public void onFailure(Response error) {
                result[0] = error;
            }
        }, SdkHost.hostActivity());
        SdkHost.idleUntil(() -> result[0] != null);

        // Status 200, a different stored token and no devices on the server together mean the
        // refresh ran before the deregistration, and the deregistration used the new token.
        assertEquals(200, result[0].getStatusCode());
        assertNotEquals(expired, GoSignPreferences.getUserAccessToken());
        assertEquals(0, SdkHost.server("GET", "state?user=biouser", null).getAsJsonArray("devices").size());
    }

    @Test
    public void rejectedTokenEndsTheSession() {
        PendingAuthorizationRequest screen = SdkHost.registerWithFingerprint("biouser");
        // Here only the server expires the token while the stored expiry still looks valid, so the
        // SDK sends the old token and gets the 401 that ends the session.
        SdkHost.server("POST", "expire?user=biouser", "{}");
        SdkHost.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

        SdkHost.idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The rejection is reported through the result intent's boolean extra, and the remember
        // setting is turned off.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("acess_refresh_token_expired", false));
        assertFalse(GoSignPreferences.isRemember());
    }

    @Test
    public void rejectedCallsWithoutAScreenOrListenerStopQuietly() {
        // Sets up the SDK for biouser with the stub's client credentials before the two tasks run
        // without a screen or listener.
        GoSignManager.getInstance().openPendingAuthorization(SdkHost.hostActivity(), "biouser", SdkHost.CLIENT_ID, SdkHost.CLIENT_SECRET, SdkHost.url());
        UnregisterPush push = new UnregisterPush("push-1");
        // Both calls are made to fail: the push unregistration with an access token the server
        // does not accept, and the login with a wrong client secret.
        push.setUserAccessToken("not-a-token");
        UnRegisterPushTask unregister = new UnRegisterPushTask(null);
        unregister.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, push);
        AuthenticationTask login = new AuthenticationTask(null);
        login.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LoginAuthentication(null, SdkHost.url(), SdkHost.CLIENT_ID, "wrong", "client_credentials"));

        // Both tasks must reach FINISHED, and isProcessWillContinue false shows the unregister
        // task stopped after the rejection instead of going on.
        SdkHost.idleUntil(() -> unregister.getStatus() == AsyncTask.Status.FINISHED && login.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(unregister.isProcessWillContinue);
    }
}
