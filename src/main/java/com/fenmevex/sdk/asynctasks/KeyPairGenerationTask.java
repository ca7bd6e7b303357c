package com.fenmevex.sdk.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.managers.KeypairManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Alerts;

/**
 * Generates the device key pair off the main thread, as software or hardware keys, using the key
 * size and type taken from the device settings. A loader is shown while the work runs.
 * onPostExecute either reports success to the listener or shows an error alert that closes the
 * activity. The String result carries the error text, and null means success.
 */
public class KeyPairGenerationTask extends AsyncTask<String, String, String> {

    private ProgressDialog progressDialog;

    private Common activity;
    private boolean isSoftwareKeyPair;
    private GetDeviceSettingsResponse deviceSettingsResponse;
    private RemoteAuthorizationManager.OnKeyPairGenerationListener onKeyPairGenerationListener;

    /**
     * deviceSettingsResponse and the listener must be non-null: the first is read in
     * doInBackground and the second is called on success.
     */
    public KeyPairGenerationTask(Common activity, boolean isSoftwareKeyPair, GetDeviceSettingsResponse deviceSettingsResponse, RemoteAuthorizationManager.OnKeyPairGenerationListener keyPairGenerationListener) {
        this.activity = activity;
        this.isSoftwareKeyPair = isSoftwareKeyPair;
        this.deviceSettingsResponse = deviceSettingsResponse;
        this.onKeyPairGenerationListener = keyPairGenerationListener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // The loader is shown only for a live activity; otherwise progressDialog stays null and
        // the dismiss step skips it.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, "",
                    activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
        }
    }

    @Override
    public String doInBackground(String... params) {
        KeypairManager keypairManager;

        // A failure is printed and its message returned; null means the key pair was generated.
        try {
            keypairManager = KeypairManager.getInstance();
            if(isSoftwareKeyPair) {
                // The params passed to execute are ignored; the key size and type come only from
                // the device settings.
                keypairManager.generateSoftwareKeyPair(deviceSettingsResponse.getDeviceKeySize(), deviceSettingsResponse.getDeviceKeyType());
            } else {
                keypairManager.generateHardwareKeyPair(deviceSettingsResponse.getDeviceKeySize(), deviceSettingsResponse.getDeviceKeyType());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf gives the exception's toString, such as the class name and message,
            // so it is non-null even when the message is null, and null stays reserved for
            // success.
            return String.valueOf(e);
        }

        return null;
    }

    @Override
    public void onPostExecute(String error) {
        super.onPostExecute(error);

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // A failed generation shows the error alert that closes the activity instead of telling the
        // listener.
        if (error != null) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                Alerts.showAlertWihCloseActivity(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
            return;
        }
        // Runs even when the activity has finished or been destroyed, as long as the generation
        // succeeded.
        onKeyPairGenerationListener.onKeyPairGenerated();
    }

}
