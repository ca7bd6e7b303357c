/*
 * Shows a non-cancelable fingerprint prompt for device registration and turns a successful scan
 * into a certificate request. onCreateDialog builds a FingerprintUiHelper that drives the icon and
 * status views and calls back onAuthenticated or onError. Listening follows the fragment
 * lifecycle: it starts in onResume with the crypto object set through setCryptoObject and stops in
 * onPause. Both Cancel and a lockout error reset the host screen when the host is a
 * PendingAuthorizationRequest, hiding the deregister option and showing the retry button.
 */
package com.fenmevex.sdk.dialogs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.helper.FingerprintUiHelper;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;

/**
 * FingerprintManager exists only from API level 23, so the class targets that level.
 */
@TargetApi(23)
public class DeviceRegistrationDialog extends DialogFragment
    implements FingerprintUiHelper.Callback {
  /**
   * This is the host activity; onAttach casts the context to Common, so attaching to any other
   * host throws ClassCastException.
   */
  private Common activity;
  private FingerprintManager.CryptoObject cryptoObject;
  private FingerprintUiHelper fingerprintUiHelper;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps the helper and crypto object across configuration changes.
    setRetainInstance(true);
    setCancelable(false);

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.activity = (Common) context;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    int alert_dialog_color = GoSignManager.getLevelOneColor();
    //set title color
    SpannableString ss =
        new SpannableString(getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TITLE).toUpperCase());
    ss.setSpan(new ForegroundColorSpan(alert_dialog_color), 0, getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TITLE).length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setTitle(ss);
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fingerprint_device_registration_gs, null);
    fingerprintUiHelper = new FingerprintUiHelper(
        getActivity().getSystemService(FingerprintManager.class),
        (ImageView) view.findViewById(R.id.fingerprint_icon),
        (TextView) view.findViewById(R.id.fingerprint_status), this,getContext());
    // When the helper reports fingerprint auth as unavailable, it is stopped at once; onResume
    // still calls startListening later.
    if (!fingerprintUiHelper.isFingerprintAuthAvailable()) {
      fingerprintUiHelper.stopListening();
    }
    builder.setView(view);
    builder.setNegativeButton(R.string.GOSIGN_COMMON_CANCEL, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The host-screen reset runs only for a PendingAuthorizationRequest host; other hosts just
        // see the dialog close.
        if(activity instanceof PendingAuthorizationRequest) {
          ((PendingAuthorizationRequest)activity).hideDeregister();
          ((PendingAuthorizationRequest) activity).getPendingAuthorizationRequestFragment().showRetryButton();
        }
        DeviceRegistrationDialog.this.dismiss();
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
    return alert;
  }

    /**
   * Called when the fragment is visible to the user and actively running.
   */
  @Override
  public void onResume() {
    super.onResume();
    // cryptoObject is null unless setCryptoObject was called before this point.
    fingerprintUiHelper.startListening(cryptoObject);
  }

  /**
   * Called when the fragment is no longer resumed; stops fingerprint listening.
   */
  @Override
  public void onPause() {
    super.onPause();
    fingerprintUiHelper.stopListening();
  }

  /**
   * Sets the crypto object to be passed in when authenticating with fingerprint.
   */
  public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
    this.cryptoObject = cryptoObject;
  }

  @Override
  public void onAuthenticated() {
    // A failure in createCertificate shows the error alert and the retry button; the dialog is
    // dismissed either way.
    try {
      // On success, any follow-up is left to RemoteAuthorizationManager, and this dialog only
      // dismisses.
      RemoteAuthorizationManager.getInstance(getActivity()).createCertificate();
    } catch (Exception e) {
      e.printStackTrace();
      RemoteAuthorizationManager.getInstance(getActivity()).errorCreateCertificate(null);
      if(activity instanceof PendingAuthorizationRequest)
        ((PendingAuthorizationRequest) activity).getPendingAuthorizationRequestFragment().showRetryButton();
    }
    dismiss();
  }

  @Override
  public void onError(int error) {
    // Only the lockout error is handled; any other error code leaves the dialog open.
    switch (error) {
      case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
        if(activity instanceof PendingAuthorizationRequest) {
          ((PendingAuthorizationRequest)activity).hideDeregister();
          ((PendingAuthorizationRequest) activity).getPendingAuthorizationRequestFragment().showRetryButton();
        }
        dismiss();
        break;
    }
  }

}
