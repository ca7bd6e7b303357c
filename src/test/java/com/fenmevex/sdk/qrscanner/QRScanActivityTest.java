/*
 * Sets up a QR login the way the host app would, then drives QRScanActivity with fake camera
 * frames under Robolectric. The test signs in with client credentials, has the stub server issue a
 * QR login for qruser, and reads the code's text from the server's outbox. frame draws that text
 * into an NV21 preview buffer, and idleUntil pumps the main looper while decoding and the server
 * call run on other threads. Robolectric's camera and surface are fakes, so the test registers a
 * back camera, grants the permission and fires the surface callbacks itself before feeding frames.
 */
package com.fenmevex.sdk.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.QRScanActivity;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.host.Host;

/** Job S4: QR login scans the code the server issued from camera frames and verifies it. */
@RunWith(RobolectricTestRunner.class)
public class QRScanActivityTest {
    private static final int WIDTH = 640, HEIGHT = 480; // the camera's default preview size

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void frameWithIssuedCodeSignsIn_frameWithoutCodeIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = app.getString(R.string.server_base_url);
        // What openPendingAuthorization and the enrol step leave for a QR_CODE user.
        GoSignPreferences.saveUrl(server + "adss/service/ras");
        GoSignPreferences.saveUserID("qruser");
        AuthenticationResponse client = (AuthenticationResponse) new LoginAuthentication(app,
                GoSignPreferences.getUrl(), "sdk-client", "sdk-secret", "client_credentials").send();
        // The client access token is stored before the QR login is requested for qruser.
        GoSignPreferences.saveClientAccessToken(client.getAccessToken());
        new GenerateLoginAuthentication("qruser").send();
        // The stub's outbox returns the issued code's text as its "qr" string field.
        String qr = JsonParser.parseReader(new InputStreamReader(new URL(server + "stub/outbox?user=qruser")
                .openStream())).getAsJsonObject().get("qr").getAsString();

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, and the permission is granted before the
        // activity is built. This way the scanner finds a camera and has no permission request to
        // wait on.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity activity = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        // The display creates the preview's surface, then the camera opens.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.firePreview)).getChildAt(0);
        // Iterates a copy of the callback list, so a callback that adds or removes callbacks while
        // it runs cannot disturb the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(surface.getHolder());
        }
        // The camera is reached through the activity's private cameraSource field, because its
        // shadow is needed to feed frames and to check the release.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraSource"), "camera");
        ShadowCamera device = shadowOf(camera);
        assertTrue(device.isPreviewing());

        // No code: the frame's buffer goes back to the camera and nothing else happens.
        int buffers = device.getAddedCallbackBuffers().size();
        device.invokePreviewCallback(frame(null));
        idleUntil(() -> device.getAddedCallbackBuffers().size() > buffers);
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // The frame holding the issued code leads to the login, a RESULT_OK finish, a released
        // camera and a stored user access token.
        device.invokePreviewCallback(frame(qr));
        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(device.isReleased());
        assertNotNull(GoSignPreferences.getUserAccessToken());
    }

    /** An NV21 preview frame: white, with the QR code of value in it when value is given. */
    private static byte[] frame(String value) throws Exception {
        // NV21 holds a full-size Y plane followed by interleaved chroma at quarter resolution: 640
        // × 480 = 307200 luma bytes plus 153600 chroma bytes, 460800 in total.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 255 is white and chroma 128 is neutral, so the blank frame has no colour and
        // nothing to decode.
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 255);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (value != null) {
            // The code is rendered at 400 × 400 and placed at column 120 and row 40, which centres
            // it: (640 − 400) / 2 = 120 and (480 − 400) / 2 = 40. Dark modules set their luma byte
            // to 0.
            BitMatrix code = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) nv21[(y + 40) * WIDTH + x + 120] = 0;
                }
            }
        }
        return nv21;
    }

    /** Runs the main looper until condition holds; decoding and the server call run on other threads. */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s. Each pass drains the main looper and checks the condition, fails
        // the test once the deadline has passed, and otherwise sleeps 20 ms.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
