package com.fenmevex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.managers.GoSignManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.host.Host;

/**
 * What a host app and the phone give the SDK in its tests: the stub server (reset), a secure lock
 * screen, fingerprint hardware, a host activity calling GoSignManager, and waiting on the main
 * looper while the SDK's calls run on real threads.
 */
final class SdkHost {
    static final String CLIENT_ID = "sdk-client";
    static final String CLIENT_SECRET = "sdk-secret";

    private SdkHost() {
    }

    /** Server reset; a phone with a screen lock and a fingerprint sensor (enrolled or not). */
    static void setUp(boolean fingerprintEnrolled) {
        Host.setUp();
        server("POST", "reset", "{}");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        fingerprint().setIsHardwareDetected(true);
        fingerprint().setDefaultFingerprints(fingerprintEnrolled ? 1 : 0);
    }

    /** The fingerprint sensor; authenticationSucceeds() is a matching finger. */
    static ShadowFingerprintManager fingerprint() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** The SDK's server URL: the app's setting plus the service path. */
    static String url() {
        return RuntimeEnvironment.getApplication().getString(com.ixreria.R.string.server_base_url) + "adss/service/ras";
    }

    static Activity hostActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A host activity opens the pending-authorisation screen for the user; the screen started. */
    static PendingAuthorizationRequest open(String user) {
        Activity host = hostActivity();
        GoSignManager.getInstance().openPendingAuthorization(host, user, CLIENT_ID, CLIENT_SECRET, url());
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PendingAuthorizationRequest.class, started).setup().get();
    }

    /**
     * Opens the screen for a user without a second factor and registers the phone with a matching
     * finger; returns the screen with the success alert showing.
     */
    static PendingAuthorizationRequest registerWithFingerprint(String user) {
        PendingAuthorizationRequest screen = open(user);
        Dialog registration = dialogFragment(screen, "Finger Print");
        fingerprint().authenticationSucceeds();
        nextDialog(registration);
        return screen;
    }

    /** Queues a signing request for the user at the server. */
    static String queueRequest(String user, String document) {
        return server("POST", "requests", "{\"user_id\":\"" + user + "\",\"document\":\"" + document + "\"}")
                .get("transaction_id").getAsString();
    }

    /** The server's record of the user's first request or device (state hook). */
    static JsonObject state(String user, String list) {
        return server("GET", "state?user=" + user, null).getAsJsonArray(list).get(0).getAsJsonObject();
    }

    /** Waits for the screen's dialog fragment with the tag and returns its dialog. */
    static Dialog dialogFragment(Activity screen, String tag) {
        idleUntil(() -> screen.getFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The latest code the server sent to the user, "email" or "sms". */
    static String code(String user, String channel) {
        return server("GET", "outbox?user=" + user, null).get(channel).getAsString();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a new dialog, other than a progress dialog, showing after the given one. */
    static Dialog nextDialog(Dialog previous) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void ok(Dialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** A test hook of the stub server (see stub.server.CaServer). */
    static JsonObject server(String method, String hook, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(
                    RuntimeEnvironment.getApplication().getString(com.ixreria.R.string.server_base_url) + "stub/" + hook).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
