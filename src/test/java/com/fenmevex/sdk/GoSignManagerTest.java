/*
 * Exercises GoSignManager's host-facing calls against the stub server under Robolectric. It covers
 * the configuration setters, the token calls through initialize and registerCallback, user, QR and
 * OTP verification, local data deletion, loading the stored locale, signing with a generated key,
 * and how the HTTP client handles an error with no body. The singleton keeps its configuration
 * between tests, so tearDown sets each configured value back to null. The asynchronous calls go
 * through the call helper, which takes the listener's answer whether it reports success or failure
 * and runs the main looper until it arrives.
 */
package com.fenmevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.CommunicationManager;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.KeypairManager;
import com.fenmevex.sdk.managers.SigningManager;
import com.fenmevex.sdk.models.OTPVerifyInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;

/**
 * Jobs S1 and S9: what a host configures (language, level colours, request title) reaches the
 * SDK's screen and its colour getters fall back to the SDK's colours; the helper calls
 * (initialize + registerCallback, authenticateUser, verifyQRCode, verifyAuthOtp, deleteLocalData,
 * getLanguage) work against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GoSignManagerTest {
    /**
     * The shared singleton; its settings outlive each test, which is why tearDown resets them.
     */
    private final GoSignManager manager = GoSignManager.getInstance();

    /** A host's own screen on the SDK's base activity, as verifyAuthOtp needs one. */
    public static class HostScreen extends Common {
        /**
         * Left empty; the test needs only a screen of this type, not its labels.
         */
        @Override
        public void setTextLabels(String label) {
        }
    }

    @Before
    public void setUp() {
        SdkHost.setUp(true);
    }

    @After
    public void tearDown() {
        // Resets every value configurationReachesTheScreen sets, so later tests do not inherit
        // them.
        manager.setLanguage(null);
        manager.setLevelOneColor(null);
        manager.setLevelTwoColor(null);
        manager.setAuthorisationRequestTitle(null);
    }

    @Test
    public void configurationReachesTheScreen() {
        manager.setLanguage("fr-FR");
        manager.setLevelOneColor("#FF0000");
        // An unparsable colour; the assertion below shows the getter falls back to the SDK's
        // gs_level_two colour.
        manager.setLevelTwoColor("not a colour");
        manager.setAuthorisationRequestTitle("Sign for Bank A");
        assertEquals(ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_two), GoSignManager.getLevelTwoColor());

        PendingAuthorizationRequest screen = SdkHost.open("noauthuser");
        SdkHost.dialogFragment(screen, "Finger Print");
        // The level-one colour #FF0000 becomes the status bar colour as the opaque ARGB value
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, screen.getWindow().getStatusBarColor());
        assertEquals("Sign for Bank A", ((TextView) screen.findViewById(R.id.textview_header_label)).getText().toString());
        // The configured language ends up in the SDK's preferences.
        assertEquals("fr-FR", GoSignPreferences.getLanguage());
    }

    @Test
    public void tokenCallsAndLocalData() throws Exception {
        Activity host = SdkHost.hostActivity();
        // Opens the screen with the user, credentials and URL, which the calls below rely on.
        manager.openPendingAuthorization(host, "qruser", SdkHost.CLIENT_ID, SdkHost.CLIENT_SECRET, SdkHost.url());
        manager.initialize(host, "client_credentials");
        // The client-credentials call answers with an access token.
        Response client = call(listener -> manager.registerCallback(listener, host));
        assertNotNull(((AuthenticationResponse) client).getAccessToken());

        // A wrong password also comes back through the helper, here with status 400.
        assertEquals(400, call(listener -> manager.authenticateUser(host, "wrong", listener)).getStatusCode());
        AuthenticationResponse user = (AuthenticationResponse) call(listener -> manager.authenticateUser(host, "QrCode@123", listener));
        assertEquals(200, user.getStatusCode());
        assertNotNull(user.getRefreshToken());

        // A key pair and the remember flag are set up so that deleteLocalData has something to
        // clear.
        KeypairManager.getInstance().generateSoftwareKeyPair(2048, "RSA");
        GoSignPreferences.saveRememberMe(true);
        manager.deleteLocalData();
        assertFalse(GoSignPreferences.isRemember());
        assertNull(KeypairManager.getInstance().getPrivateKey());
        // After deletion the language reads en-US.
        assertEquals("en-US", manager.getLanguage());
    }

    @Test
    public void qrCodeAndOtpVerification() {
        Activity host = Robolectric.buildActivity(HostScreen.class).setup().get();
        manager.openPendingAuthorization(host, "qruser", SdkHost.CLIENT_ID, SdkHost.CLIENT_SECRET, SdkHost.url());
        manager.initialize(host, "client_credentials");
        String clientToken = ((AuthenticationResponse) call(listener -> manager.registerCallback(listener, host))).getAccessToken();
        // Saved explicitly so that the calls below carry the client token.
        GoSignPreferences.saveClientAccessToken(clientToken);

        // Asks the server to issue login codes for the user, so the outbox holds a QR code to
        // verify.
        new GenerateLoginAuthentication("qruser").send();
        assertEquals(400, call(listener -> manager.verifyQRCode(host, "not-the-code", listener)).getStatusCode());
        Response qr = call(listener -> manager.verifyQRCode(host, SdkHost.code("qruser", "qr"), listener));
        assertNotNull(((AuthenticationResponse) qr).getAccessToken());

        // Switches the stored user to otpuser and saves the client token again before that user's
        // codes are generated.
        GoSignPreferences.saveUserID("otpuser");
        GoSignPreferences.saveClientAccessToken(clientToken);
        new GenerateLoginAuthentication("otpuser").send();
        // Each code is sent with its type, and both are read from the outbox after generation.
        Response otp = call(listener -> manager.verifyAuthOtp(host, Arrays.asList(
                new OTPVerifyInfo("EMAIL_OTP", SdkHost.code("otpuser", "email")),
                new OTPVerifyInfo("SMS_OTP", SdkHost.code("otpuser", "sms"))), listener));
        assertEquals(200, otp.getStatusCode());
        assertTrue(((AuthenticationResponse) otp).getAccessToken().length() > 0);
    }

    /** The stored language becomes the resources' locale. */
    @Test
    public void storedLocaleIsApplied() {
        // Writes the language straight into the SDK's preferences under language-local, without
        // the setters.
        GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE)
                .edit().putString("language-local", "fr").commit();
        // setLocale reads the stored value back and applies it to the app's resources.
        GoSignPreferences.setLocale();
        assertEquals("fr", GoSignSDK.getContext().getResources().getConfiguration().locale.toString());
        assertEquals("fr", GoSignPreferences.getLanguage());
    }

    /** Signed data verifies with the public key, and signing goes on after a verification. */
    @Test
    public void signedDataVerifies() throws Exception {
        GoSignPreferences.saveUserID("noauthuser");
        // A 256-bit EC software pair, matched by the EC default signature algorithm below.
        KeyPair pair = KeypairManager.getInstance().generateSoftwareKeyPair(256, "EC");
        SigningManager signing = SigningManager.getInstance();
        assertTrue(signing.initSignature(SigningManager.DEFAULT_SIGNATURE_ALGORITHM_EC));
        byte[] data = "<AuthorisationData/>".getBytes(StandardCharsets.UTF_8);
        assertTrue(signing.verifyData(data, signing.signData(data), pair.getPublic()));
        assertTrue(signing.verifyData(data, signing.signData(data), pair.getPublic()));
    }

    /** An error status with no body comes back as a Response with that status. */
    @Test
    public void errorStatusWithoutBody() throws Exception {
        // Port 0 lets the system pick a free loopback port, which getAddress reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the 401 with no body.
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        server.start();
        try {
            Response response = CommunicationManager.getInstance().sendGetRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/about");
            assertEquals(401, response.getStatusCode());
            // The missing body reads as an empty string, not null.
            assertEquals("", response.getJsonResponse());
        } finally {
            // stop(0) shuts the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    /**
     * Lets each test pass its GoSignManager call as a lambda that takes the listener.
     */
    private interface Call {
        void start(GoSignManager.OnSessionListener listener);
    }

    /** Starts a GoSignManager call and waits for its listener; returns the response either way. */
    private static Response call(Call call) {
        // A one-element holder so the anonymous listener can hand the response out.
        Response[] result = new Response[1];
        call.start(new GoSignManager.OnSessionListener() {
            public void onSuccess(Response response) {
                result[0] = response;
            }

            public void onFailure(Response error) {
                result[0] = error;
            }
        });
        // Runs the main looper for up to 15 s; if the listener is never called, the test fails
        // here.
        SdkHost.idleUntil(() -> result[0] != null);
        return result[0];
    }
}
