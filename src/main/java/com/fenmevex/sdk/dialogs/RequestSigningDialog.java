/*
 * Asks for a fingerprint to sign a remote authorization request and then submits the signed
 * request. onCreateDialog initializes a signature named from the hash and the device key type and
 * wraps it in a CryptoObject. onResume hands that object to FingerprintUiHelper, whose
 * onAuthenticated callback fills the device ID into the decoded request, signs it, appends a
 * Signature element and sends the result through ProcessAuthorizationRequestTask, refreshing an
 * expired access token first. If device security has changed, or signing throws a keystore or
 * signature error, removeDataIfDeviceSecurityChanged deregisters the device and clears its saved
 * settings. The host activity must be a Common.
 */
package com.fenmevex.sdk.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;
import com.fenmevex.sdk.asynctasks.ras.ProcessAuthorizationRequestTask;
import com.fenmevex.sdk.asynctasks.revokepush.UnRegisterPushTask;
import com.fenmevex.sdk.helper.FingerprintUiHelper;
import com.fenmevex.sdk.helper.GoSignIntentHelper;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.managers.SigningManager;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.security.KeyStoreException;
import java.security.SignatureException;

@TargetApi(Build.VERSION_CODES.M)
public class RequestSigningDialog extends DialogFragment implements
        FingerprintUiHelper.Callback {

    /**
     * Set in onAttach by a cast, so attaching to a host that is not a Common throws
     * ClassCastException.
     */
    private Common activity;
    private FingerprintUiHelper fingerprintUiHelper;

    private GetAuthorizedSigningResponse authorizedSigningResponse;
    /**
     * Written by onAuthenticated just before it calls requestProcessed, which puts it into the
     * SignatureValue element.
     */
    private String signedRequest;
    private FingerprintManager.CryptoObject cryptoObject;

    public static RequestSigningDialog newInstance(GetAuthorizedSigningResponse authorizedSigningResponse) {
        RequestSigningDialog f = new RequestSigningDialog();
        // Supply input.
        Bundle args = new Bundle();
        args.putSerializable("signing_response", authorizedSigningResponse);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Common) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        String title = getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_TITLE);
        builder.setTitle(title.toUpperCase());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

		/* Inflate and set the layout for the dialog */
		/* Pass null as the parent view because its going in the dialog layout */
        View dlayout = inflater.inflate(
                R.layout.dialog_fingerprint_request_signing_gs, null);
        builder.setView(dlayout);
        // Read here rather than in onCreate, and then used by onAuthenticated and requestProcessed
        // after a successful scan.
        authorizedSigningResponse = (GetAuthorizedSigningResponse) getArguments().getSerializable("signing_response");

        fingerprintUiHelper = new FingerprintUiHelper(
                getActivity().getSystemService(FingerprintManager.class),
                (ImageView) dlayout.findViewById(R.id.fingerprint_icon),
                (TextView) dlayout.findViewById(R.id.fingerprint_status), this, getContext());

        try {
            // The name is the hash, "with", then the device key type, e.g. "SHA256" and "ECDSA"
            // give "SHA256withECDSA"; with no hash algorithm the hash is SHA256.
            String signingType = "SHA256with" + GoSignPreferences.getDeviceSettings().getDeviceKeyType();
            if (authorizedSigningResponse.getHashAlgorithm() != null) {
                signingType = authorizedSigningResponse.getHashAlgorithm() + "with" + GoSignPreferences.getDeviceSettings().getDeviceKeyType();
            }
            // When init succeeds, the Signature is wrapped so that a successful fingerprint scan
            // authorizes that object. When it fails, cleanup runs only if the failure was a device
            // security change; otherwise cryptoObject stays null.
            if (SigningManager.getInstance().initSignature(signingType)) {
                cryptoObject = new FingerprintManager.CryptoObject(SigningManager.getInstance().getSignature());
            } else if (SigningManager.getInstance().isDeviceSecurityChanged()) {
                removeDataIfDeviceSecurityChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.setNegativeButton(R.string.GOSIGN_COMMON_CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RequestSigningDialog.this.dismiss();
            }
        });

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.show();
        return mAlertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!fingerprintUiHelper.isFingerprintAuthAvailable()) {
            fingerprintUiHelper.stopListening();
        }
        fingerprintUiHelper.startListening(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the sensor and dismisses the dialog, so leaving the screen ends this
        // signing attempt.
        fingerprintUiHelper.stopListening();
        dismiss();
    }

    @Override
    public void onAuthenticated() {
        try {
            // The request is Base64-encoded XML. The device ID is filled into both the
            // empty-element form and the open-close form of DeviceID, and the resulting text is
            // both what gets signed and what gets sent.
            String preMessage = new String(Base64.decode(authorizedSigningResponse.getRequest(), Base64.NO_WRAP));
            preMessage = preMessage.replace("<DeviceID/>",
                    "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>");
            String acfData = preMessage.replace("<DeviceID></DeviceID>",
                    "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>");
            // String.getBytes uses the platform default charset, which on Android is UTF-8.
            byte[] bytesToSign = acfData.getBytes();
            byte[] data = SigningManager.getInstance().signData(bytesToSign);
            signedRequest = Base64.encodeToString(data, Base64.NO_WRAP);
            requestProcessed(acfData);
        } catch (KeyStoreException e) {
            e.printStackTrace();
            removeDataIfDeviceSecurityChanged();
        } catch (SignatureException e) {
            e.printStackTrace();
            removeDataIfDeviceSecurityChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
    }

    public void requestProcessed(String preMessage) {
        // Drops the closing tag, appends a Signature element with the digest method (SHA256 when the
        // response names none, as signed) and the Base64 signature, then closes AuthorisationData
        // again.
        String beforeSigning = preMessage
                .replace("</AuthorisationData>", "");
        String afterSigning = "<Signature><DigestMethod>" + (authorizedSigningResponse.getHashAlgorithm() != null ? authorizedSigningResponse.getHashAlgorithm() : "SHA256")
                + "</DigestMethod><SignatureValue>" + signedRequest
                + "</SignatureValue></Signature></AuthorisationData>";
        String acfFinal = beforeSigning + afterSigning;
        Logger.logInfo(getContext(), "After Signing ACF" + acfFinal);

        final String signedAcf = Base64.encodeToString(acfFinal.getBytes(),
                Base64.NO_WRAP);
        // When the token has expired, initialize is called with "refresh_token" and a callback is
        // registered. On success the new token is saved and the same signed request is sent; on
        // failure the host finishes with the response.
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            // Refresh the access token before sending the request
            GoSignManager.getInstance().initialize(getActivity(), "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    activity.saveAccessToken((AuthenticationResponse) response);
                    ProcessAuthorizationRequest param = new ProcessAuthorizationRequest(authorizedSigningResponse.getTransactionID(),
                            signedAcf);
                    new ProcessAuthorizationRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            param);
                }

                @Override
                public void onFailure(Response response) {
                    activity.finish(response);
                }
            }, activity);
        } else {
            ProcessAuthorizationRequest param = new ProcessAuthorizationRequest(authorizedSigningResponse.getTransactionID(),
                    signedAcf);
            new ProcessAuthorizationRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        }
    }

    @Override
    public void onError(int errorCode) {
        // A cancel pulls the pending authorization requests again and then, with no break, also
        // dismisses just as a lockout does. All other error codes leave the dialog open.
        switch (errorCode) {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                if (getActivity() != null) {
                    RemoteAuthorizationManager.getInstance(getActivity())
                            .pullPendingAuthorizationRequest();
                }
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                dismiss();
            default:
                break;
        }
    }

    public void removeDataIfDeviceSecurityChanged() {
        // The dialog is dismissed first. Then the device is marked as security-changed,
        // deregistered, and has remember-me and its saved settings cleared, and push is
        // unregistered if a token was saved. Finally an alert is shown.
        dismiss();
        try {
            SigningManager.getInstance().setDeviceSecurityChanged(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GoSignManager.getInstance().deRegisterDevice(activity);

        GoSignPreferences.saveRememberMe(false);
        GoSignPreferences.saveDeviceSettings(null);

        // "no_fcm" is the default returned when nothing is saved, so matching it means there is no
        // push registration to undo.
        String firebaseToken = GoSignPreferences.getSavedString("firebase_token", "no_fcm");
        if (firebaseToken != null && !firebaseToken.equals("no_fcm")) {
            UnRegisterPushTask unRegisterPushTask = new UnRegisterPushTask(activity);
            UnregisterPush param = new UnregisterPush(firebaseToken);
            unRegisterPushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        }
        Alerts.showErrorAlert(activity,
                activity.getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_SECURITY_CHANGED),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Pressing the alert's button records DEVICE_DEREGISTERED in the intent
                        // helper and then finishes the host with RESULT_CANCELED.
                        GoSignIntentHelper.getInstance().putData("DEVICE_DEREGISTERED", true);
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                });
        fingerprintUiHelper.stopListening();
    }
}
