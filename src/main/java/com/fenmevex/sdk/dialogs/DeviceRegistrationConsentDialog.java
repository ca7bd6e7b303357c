/*
 * Shows a non-cancelable Yes/No alert asking for consent to device registration, with the title
 * upper-cased and tinted in the level-two colour. Yes dismisses the dialog and then asks
 * RemoteAuthorizationManager for the device registration settings. No only dismisses.
 */
package com.fenmevex.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;

public class DeviceRegistrationConsentDialog extends DialogFragment {

  public static DeviceRegistrationConsentDialog newInstance() {
    return new DeviceRegistrationConsentDialog();
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside taps cannot close the dialog, so the user must answer Yes or No.
    setCancelable(false);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    int alert_dialog_color = GoSignManager.getLevelTwoColor();

    SpannableString ss =
        new SpannableString(getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).toUpperCase());
    // The span runs from 0 to the length of the title string as read before upper-casing.
    ss.setSpan(new ForegroundColorSpan(alert_dialog_color), 0, getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    builder.setTitle(ss);

    // The body comes from a fixed layout; no view in it is read or changed here.
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_remote_authorization_gs, null);
    builder.setView(view);

    builder.setPositiveButton(R.string.GOSIGN_COMMON_YES, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        DeviceRegistrationConsentDialog.this.dismiss();
        RemoteAuthorizationManager.getInstance(getActivity()).getDeviceRegistrationSettings();
      }
    });

    builder.setNegativeButton(R.string.GOSIGN_COMMON_NO, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        DeviceRegistrationConsentDialog.this.dismiss();
      }
    });

    AlertDialog alert = builder.create();
    // The dialog is shown here and also returned, so the DialogFragment manages this same
    // instance.
    alert.show();
    return alert;
  }

}
