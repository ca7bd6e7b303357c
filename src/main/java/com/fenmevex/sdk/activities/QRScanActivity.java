/*
 * Runs a camera screen that reads QR codes and exchanges one for an access token. On creation it
 * finds the preview and overlay views, then either builds and starts the camera source or asks for
 * the camera permission. The permission callback repeats that start or closes the screen. The
 * barcode processor is handed this activity as its QRScan callback, so decoded text comes back
 * through onQRScanned. The isVerifyingQR flag lets only one code be checked at a time: the preview
 * stops and the manager verifies the code. Success stores the token and finishes with RESULT_OK,
 * while failure shows an alert whose button clears the flag and restarts the preview.
 */
package com.fenmevex.sdk.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.qrscanner.BarcodeScanningProcessor;
import com.fenmevex.sdk.qrscanner.CameraSource;
import com.fenmevex.sdk.qrscanner.CameraSourcePreview;
import com.fenmevex.sdk.qrscanner.GraphicOverlay;
import com.fenmevex.sdk.qrscanner.QRScan;
import com.fenmevex.sdk.utils.Alerts;

import java.io.IOException;

public class QRScanActivity extends Common implements QRScan {
  private static final int PERMISSION_REQUESTS = 1;
  private CameraSource cameraSource;
  private CameraSourcePreview cameraSourcePreview;
  private GraphicOverlay graphicOverlay;
  /**
   * Set when a verification starts and cleared only by the failure alert's button; while it is
   * true, further scanned codes are ignored.
   */
  private boolean isVerifyingQR = false;


    public void setVerifyingQR(boolean verifyingQR) {
        isVerifyingQR = verifyingQR;
    }

    @Override
  public void setTextLabels(String msg) {
    super.toolbar.setTitle(getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).toUpperCase());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr_scan);

    // Stored in the base class field, which setTextLabels later retitles.
    super.toolbar = (Toolbar) findViewById(R.id.tool_bar);
    setSupportActionBar(super.toolbar);

    setToolBarContentColor(super.toolbar);
    colorizeToolbar(super.toolbar);

    cameraSourcePreview = (CameraSourcePreview) findViewById(R.id.firePreview);
    graphicOverlay = (GraphicOverlay) findViewById(R.id.fireFaceOverlay);

    if (isPermissionsGranted()) {
      createCameraSource();
      startCameraSource();
    } else {
      getRuntimePermission();
    }
  }

  private void createCameraSource() {
    // An existing source is reused, so a repeat call after a permission grant only attaches a new
    // processor.
    if (cameraSource == null) {
      cameraSource = new CameraSource(this, graphicOverlay);
    }
    try {
      cameraSource.setMachineLearningFrameProcessor(new BarcodeScanningProcessor(this, this));
    } catch (Exception e) {
    }
  }

  private void startCameraSource() {
    if (cameraSource != null) {
      try {
        cameraSourcePreview.start(cameraSource, graphicOverlay);
      } catch (IOException e) {
        // A preview that fails to open drops the source. onResume then does nothing until
        // createCameraSource runs again, and only the permission paths call it.
        cameraSource.release();
        cameraSource = null;
      }
    }
  }

  public void onResume() {
    super.onResume();
    startCameraSource();
  }

  public void onPause() {
    super.onPause();
    if (cameraSource != null) {
      cameraSourcePreview.stop();
    }
  }

  public void onDestroy() {
    super.onDestroy();
    if (cameraSource != null) {
      cameraSource.release();
    }
  }

  private boolean isPermissionsGranted() {
    if (!isPermissionGranted(this, Manifest.permission.CAMERA)) {
      return false;
    } else {
      return true;
    }
  }

  private void getRuntimePermission() {
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUESTS);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Rechecks the live permission state instead of reading grantResults or requestCode; if the
    // camera is still denied, the screen closes.
    if (isPermissionsGranted()) {
      createCameraSource();
      startCameraSource();
    } else {
      finish();
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private static boolean isPermissionGranted(Context context, String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onQRScanned(String qrCode) {
    if(!isVerifyingQR) {
      setVerifyingQR(true);
      if (cameraSource != null) {
        // The preview stays stopped during the network check, and the failure alert restarts it.
        cameraSourcePreview.stop();
      }
      GoSignManager.getInstance().verifyQRCode(this, qrCode, new GoSignManager.OnSessionListener() {
        @Override
        public void onSuccess(Response response) {
          // A success response is cast to AuthenticationResponse, so the manager must deliver that
          // type here.
          saveAccessToken((AuthenticationResponse) response);
          setResult(RESULT_OK);
          finish();
        }

        @Override
        public void onFailure(Response response) {
            String description = response!=null && response.getErrorDescription() != null ? response.getErrorDescription() : getString(R.string.GOSIGN_COMMON_ERROR_MSG);
            Alerts.showErrorAlert(QRScanActivity.this, description, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The flag is cleared before the preview restarts, so the next decoded code is
                    // accepted.
                    setVerifyingQR(false);
                    dialogInterface.dismiss();
                    startCameraSource();
                }
            });
        }
      });
    }
  }
}
