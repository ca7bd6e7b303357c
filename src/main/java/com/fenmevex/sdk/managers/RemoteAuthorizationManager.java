/*
 * Runs device registration for remote authorization and the later signing of pending authorization
 * requests, through one shared instance bound to the Activity last passed to getInstance.
 * Registration fetches device settings, requires a secure lock screen, generates a key pair, and
 * unlocks a signature with fingerprint or device credential. It then sends a CSR and stores the
 * returned certificate and settings. Authorization pulls pending signing requests, initializes a
 * signature from the stored settings, and confirms the user before the request XML is signed and
 * posted back. Every server call first refreshes an expired access token through GoSignManager and
 * fires the request only in its success callback.
 */
package com.fenmevex.sdk.managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.Base64;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.CreateCertificate;
import com.fenmevex.sdk.apis.ras.GetDeviceSettings;
import com.fenmevex.sdk.apis.ras.GetSigningRequest;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;
import com.fenmevex.sdk.asynctasks.KeyPairGenerationTask;
import com.fenmevex.sdk.asynctasks.ras.CreateCertificateTask;
import com.fenmevex.sdk.asynctasks.ras.GetDeviceSettingsTask;
import com.fenmevex.sdk.asynctasks.ras.GetSigningRequestTask;
import com.fenmevex.sdk.asynctasks.ras.ProcessAuthorizationRequestTask;
import com.fenmevex.sdk.dialogs.DeviceRegistrationDialog;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import org.spongycastle.pkcs.PKCS10CertificationRequest;

public class RemoteAuthorizationManager {

    /**
     * Tag under which the fingerprint registration dialog fragment is shown.
     */
    private static final String DIALOG_FRAGMENT_TAG = "Finger Print";
    /**
     * Filled only by initDeviceRegistration; authenticateOnRegistration, authenticateWithPin,
     * authenticateWithFingerPrint and createCertificate dereference it, so they throw
     * NullPointerException if called before it is set.
     */
    private GetDeviceSettingsResponse deviceSettings;
    private static RemoteAuthorizationManager instance;
    /**
     * Static and overwritten on every getInstance call, so all methods act on whichever Activity
     * was passed last; it is cast to Common or PendingAuthorizationRequest, so callers must pass
     * one of those types.
     */
    private static Activity activity;

    /**
     * Replaces the shared Activity even when the instance already exists, so a call from another
     * screen redirects alerts and results of flows already in progress.
     */
    public static RemoteAuthorizationManager getInstance(Activity pActivity) {
        activity = pActivity;
        if(instance == null)
            instance = new RemoteAuthorizationManager();

        return instance;
    }

    private RemoteAuthorizationManager(){

    }

    /**
     * Uses the stored registration flag to choose between pulling signing requests and starting
     * registration.
     */
    public void initRemoteAuthorization(){


        if(GoSignPreferences.isDeviceAlreadyRegistered())
            pullPendingAuthorizationRequest();
        else
            getDeviceRegistrationSettings();
    }

    /**
     * If the token has expired, GoSignManager is initialized with "refresh_token" and a callback
     * is registered; on success the new token is saved before the request is sent, and on failure
     * the Common activity is finished with the response. The same pattern is repeated in
     * createCertificate, pullPendingAuthorizationRequest and processAuthorizationRequest.
     */
    public void getDeviceRegistrationSettings() {

        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    GetDeviceSettings request = new GetDeviceSettings();
                    new GetDeviceSettingsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }
            }, activity);
        } else {
            GetDeviceSettings request = new GetDeviceSettings();
            new GetDeviceSettingsTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * Settings are stored before the lock check so the later registration steps can read them;
     * without a secure keyguard the alert closes the activity, since launchPin's credential prompt
     * depends on one.
     */
    public void initDeviceRegistration(GetDeviceSettingsResponse response) {
        deviceSettings = response;
        if (!isDeviceLocked()) {
            Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG));
        } else {
            try {
                RemoteAuthorizationManager.getInstance(activity).authenticateOnRegistration();
            } catch (Exception e) {
                e.printStackTrace();
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
            }
        }
    }

    /**
     * API 21 and 22 have no fingerprint API, so required biometrics are refused there and
     * otherwise the PIN is used. From API 23, required biometrics need both hardware and an
     * enrolled fingerprint, with separate messages for each missing piece. When biometrics are
     * optional, fingerprint is preferred and PIN is the fallback. For example, API 23 with
     * optional biometrics, hardware present and no enrolled fingerprint goes to
     * authenticateWithPin. Below API 21 nothing happens.
     */
    public void authenticateOnRegistration() throws Exception {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (deviceSettings.isBiometricRequired()) {

                Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_HARDWARE_MSG));
            } else {
                authenticateWithPin();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (deviceSettings.isBiometricRequired()) {
                if(isFingerprintExists() && isFingerprintEnrolled())
                    authenticateWithFingerPrint();
                else if (isFingerprintExists()  && !isFingerprintEnrolled())
                    Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_ENROLL_MSG));
                else
                    Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_HARDWARE_MSG));
            }else {

                if(isFingerprintExists() && isFingerprintEnrolled())
                    authenticateWithFingerPrint();
                else
                    authenticateWithPin();
            }

        }
    }

    /**
     * Reads settings from preferences, not the field, which is only set during registration. The
     * algorithm defaults to SHA256 with the key type, but a hash algorithm on the pending request
     * overrides it: "SHA512" with key type "RSA" gives "SHA512withRSA".
     */
    public void authenticateOnAuthorization() throws Exception {
        GetDeviceSettingsResponse deviceSettings = GoSignPreferences.getDeviceSettings();

        String signingAlgorithm = getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

            if (((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() != null)
                signingAlgorithm = ((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() + "with" + deviceSettings.getDeviceKeyType();

            if (SigningManager.getInstance().initSignature(signingAlgorithm))
                launchPin(30);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The required-biometric branch opens the signing dialog without initializing the
            // signature here.
            if (deviceSettings.isBiometricRequired()) {
                if(isFingerprintEnrolled())
                    ((PendingAuthorizationRequest) activity).openSigningDialog();
                else
                    Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ERROR_FINGER_PRINT_ENROLL_MSG));

            } else {
                if (((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() != null)
                    signingAlgorithm = ((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm() + "with" + deviceSettings.getDeviceKeyType();

                // Request code 30 is used for authorization, while registration uses 25.
                if (SigningManager.getInstance().initSignature(signingAlgorithm)) {
                    if(isFingerprintEnrolled())
                        ((PendingAuthorizationRequest) activity).openSigningDialog();
                    else
                        launchPin(30);
                }
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void authenticateWithFingerPrint() throws Exception {
        // The second argument is true only when biometrics are optional. After the keys exist, the
        // signature is initialized and wrapped in a CryptoObject for the dialog; exceptions are
        // only printed, so a failed init shows neither dialog nor alert.
        new KeyPairGenerationTask((Common) activity, !deviceSettings.isBiometricRequired(), deviceSettings, new OnKeyPairGenerationListener() {
            @Override
            public void onKeyPairGenerated() {
                try {
                    String signingAlgorithm = RemoteAuthorizationManager.getInstance(activity).getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    if (SigningManager.getInstance().initSignature(signingAlgorithm)) {
                        DeviceRegistrationDialog fragment = new DeviceRegistrationDialog();
                        fragment.setCryptoObject(new FingerprintManager.CryptoObject(SigningManager.getInstance().getSignature()));

                        if (!fragment.isAdded()) {
                            fragment.show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    public void authenticateWithPin() throws Exception {
        // Always passes true; once keys exist and the signature initializes, the credential prompt
        // is launched with request code 25.
        new KeyPairGenerationTask((Common) activity, true, deviceSettings, new OnKeyPairGenerationListener() {
            @Override
            public void onKeyPairGenerated() {
                try {
                    String signingAlgorithm = RemoteAuthorizationManager.getInstance(activity).getSignatureAlgorithm(deviceSettings.getDeviceKeyType());
                    if (SigningManager.getInstance().initSignature(signingAlgorithm))
                        RemoteAuthorizationManager.getInstance(activity).launchPin(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).execute();
    }

    /**
     * Maps the key type to a JCA signature name; any other string, including a different case,
     * yields null, and a null keyType throws NullPointerException in the switch.
     */
    public String getSignatureAlgorithm(String keyType) {

        String signatureAlgorithm = null;
        switch (keyType) {

            case "RSA":
                signatureAlgorithm = "SHA256withRSA";
                break;

            case "ECDSA":
                signatureAlgorithm = "SHA256withECDSA";
                break;
        }

        return signatureAlgorithm;
    }

    public void launchPin(int requestCode) {
        try {
            KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            // KeyguardManager returns null here when no secure lock is set; the resulting
            // exception is caught and shown as the enable-secure-lock message.
            Intent intent = km.createConfirmDeviceCredentialIntent("", "");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG));
        }

    }

    public void createCertificate() throws Exception {
        PKCS10CertificationRequest csr = CertificateManager.getInstance().generateCertificateSigningRequest();
        // The device ID is the value of the second RDN of the CSR subject
        String deviceID = csr.getSubject().toString().split(",")[1].split("=")[1];
        String csrForm = CertificateManager.getInstance().createPEMFormat(csr.getEncoded());

        final CreateCertificateRequest createCertificate = new CreateCertificateRequest();
        createCertificate.setCsr(csrForm);

        GetRegisteredDevicesResponse.RegisteredDevices device = new GetRegisteredDevicesResponse.RegisteredDevices();

        device.setDeviceId(deviceID);
        device.setDeviceName(Utils.getDeviceName());

        // Both the biometric and secure-element flags are set from fingerprint hardware presence
        // alone.
        device.setBiometric(isFingerprintExists());
        device.setSecureElement(isFingerprintExists());

        createCertificate.setDevice(device);

        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    CreateCertificate request = new CreateCertificate(createCertificate);
                    new CreateCertificateTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }
            }, activity);
        } else {
            CreateCertificate request = new CreateCertificate(createCertificate);
            new CreateCertificateTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }

        // Runs right after the request is dispatched, before any response arrives;
        // updateCreatedCertificate later persists this ID with the settings.
        deviceSettings.setDeviceID(deviceID);
    }


    /**
     * Settings and remember-me are saved before the certificate update, whose failure is only
     * printed, so the success alert still appears. On OK, any registered listener is told first,
     * then the authorization flow starts.
     */
    public void updateCreatedCertificate(final CreateCertificateResponse result) {
        GoSignPreferences.saveDeviceSettings(deviceSettings);
        GoSignPreferences.saveRememberMe(true);

        try {
            CertificateManager.getInstance().updateCertificate(result.getAlias(), result.getCertificate());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (activity instanceof PendingAuthorizationRequest)
            ((PendingAuthorizationRequest) activity).getToolbar().setTitle(activity.getString(R.string.GOSIGN_MENU_AUTHORISATION_REQUESTS).toUpperCase());

        Alerts.showAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_SUCCESS_REMOTE_SIGNING_REGISTRATION_MSG), R.drawable.ic_signed, GoSignManager.getLevelOneColor(), activity.getString(R.string.GOSIGN_COMMON_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (GoSignManager.getInstance().getDeviceRegistrationListener() != null) {
                    GoSignManager.getInstance().getDeviceRegistrationListener().deviceRegistrationSucceeded(activity);
                }
                startAuthorizationRequestProcess();
            }
        });
    }

    /**
     * Rechecks the lock screen because it may have been removed since registration began.
     */
    public void startAuthorizationRequestProcess() {
        if (!isDeviceLocked())
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG));
        else
            pullPendingAuthorizationRequest();
    }

    /**
     * Returns whether the keyguard is secured by PIN, pattern or password, not whether the screen
     * is currently locked.
     */
    public boolean isDeviceLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * False below API 23, when the hardware is absent, or when the lookup throws.
     */
    public boolean isFingerprintExists() {
        boolean isFingerprintExist = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
                isFingerprintExist = fingerprintManager.isHardwareDetected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isFingerprintExist;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isFingerprintEnrolled() {

        FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void pullPendingAuthorizationRequest() {
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    GetSigningRequest request = new GetSigningRequest();
                    GetSigningRequestTask task = new GetSigningRequestTask(activity);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }

                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }
            }, activity);
        } else {
            GetSigningRequest request = new GetSigningRequest();
            GetSigningRequestTask task = new GetSigningRequestTask(activity);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }


    }

    /**
     * Decodes the Base64 request to XML and fills an empty DeviceID element, in either the
     * self-closing or the open-close form, with the stored ID. The filled XML is signed with the
     * signature initialized earlier, and a Signature element is spliced before the closing tag.
     * For example, "<AuthorisationData><DeviceID/></AuthorisationData>" with ID "d1" is signed as
     * "<AuthorisationData><DeviceID>d1</DeviceID></AuthorisationData>" and then sent with the
     * Signature element appended.
     */
    public void processAuthorizationRequest(final GetAuthorizedSigningResponse authorizedSigningRequest) throws Exception {

        String decodedRequest = new String(Base64.decode(authorizedSigningRequest.getRequest(), Base64.NO_WRAP));
        String authorisationData = decodedRequest.replace("<DeviceID/>", "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>");
        authorisationData = authorisationData.replace("<DeviceID></DeviceID>", "<DeviceID>" + GoSignPreferences.getDeviceSettings().getDeviceID() + "</DeviceID>");
        // The signed bytes are the filled XML before the Signature element is added, encoded with
        // the platform default charset.
        String signatureResponse = Base64.encodeToString(SigningManager.getInstance().signData(authorisationData.getBytes()),Base64.NO_WRAP);
        // The signature element is appended inside the closing AuthorisationData tag; with no hash
        // algorithm in the request the digest is the default SHA256.
        authorisationData = authorisationData.replace("</AuthorisationData>", "");
        // Read from the activity's stored response rather than the parameter, so both must
        // describe the same request.
        String hashAlgorithm = ((PendingAuthorizationRequest) activity).getAuthorizedSigningResponse().getHashAlgorithm();
        String signatureElement = "<Signature><DigestMethod>" + (hashAlgorithm != null ? hashAlgorithm : "SHA256") + "</DigestMethod><SignatureValue>" + signatureResponse + "</SignatureValue></Signature></AuthorisationData>";
        String processedXML = authorisationData + signatureElement;

        // NO_WRAP keeps the Base64 on one line, as in the signature value.
        final String base64ProcessXML = Base64.encodeToString(processedXML.getBytes(), Base64.NO_WRAP);

        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    ((Common) activity).saveAccessToken((AuthenticationResponse) response);
                    ProcessAuthorizationRequest processAuthorizationRequest = new ProcessAuthorizationRequest(authorizedSigningRequest.getTransactionID(), base64ProcessXML);
                    new ProcessAuthorizationRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, processAuthorizationRequest);
                }

                @Override
                public void onFailure(Response response) {
                    ((Common) activity).finish(response);
                }
            }, activity);
        } else {
            ProcessAuthorizationRequest processAuthorizationRequest = new ProcessAuthorizationRequest(authorizedSigningRequest.getTransactionID(), base64ProcessXML);
            new ProcessAuthorizationRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, processAuthorizationRequest);
        }

    }

    /**
     * The server's error description is shown when non-empty, otherwise the generic message; the
     * listener is told of the failure only when the user dismisses the alert.
     */
    public void errorCreateCertificate(final CreateCertificateResponse result) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (GoSignManager.getInstance().getDeviceRegistrationListener() != null) {
                    GoSignManager.getInstance().getDeviceRegistrationListener().deviceRegistrationFailed(activity, result);
                }
            }
        };

        if (result != null && result.getErrorDescription() != null && !result.getErrorDescription().isEmpty())
            Alerts.showErrorAlert(activity, result.getErrorDescription(), buttonListener);
        else
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), buttonListener);
    }

    /**
     * Called by KeyPairGenerationTask once the device key pair has been generated.
     */
    public interface OnKeyPairGenerationListener {
        void onKeyPairGenerated();
    }
}
