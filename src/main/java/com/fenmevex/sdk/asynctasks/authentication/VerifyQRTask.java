package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.authentication.VerifyQRCodeRequest;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

/**
 * VerifyQRTask class is a subclass of {@link android.os.AsyncTask}, which is used to verify the QR that user has received.
 */
 public
class VerifyQRTask extends AsyncTask<VerifyQRCodeRequest, Void, AuthenticationResponse> {
	/**
	 * The constructor never sets this, so it stays false unless setDialogWillShow(true) is called
	 * before execute().
	 */
	public  boolean         isDialogWillShow;
	public  ProgressDialog  dialog;
	private VerifyQRCodeRequest verifyQRCodeRequest = null;
	private String logMsg = "";
	private Activity                   activity         = null;
	private GoSignManager.OnSessionListener onSessionListener = null;

	/**
	 * Constructor
	 *
	 * @param activity                 Activity context
	 * @param onAuthenticationListener Callback reference for response.
	 */
	public
	VerifyQRTask(Activity activity, GoSignManager.OnSessionListener onAuthenticationListener) {
		this.activity = activity;
		this.onSessionListener = onAuthenticationListener;
		// Log prefix derived from this class's simple name.
		logMsg = Utils.classNameToRequestName(this.getClass().getSimpleName());
	}

	/**
	 * Sets whether the loading dialog is shown while the request runs.
	 *
	 * @param isDialogWillShow isDialogWillShow boolean flag for the loading dialog
	 */
	public
	void setDialogWillShow(boolean isDialogWillShow) {
		this.isDialogWillShow = isDialogWillShow;
	}

	/**
	 * You can override this method to perform a task just before the background task performed.
	 */
	@Override
	public
	void onPreExecute() {
		super.onPreExecute();
		Logger.logDebug(activity, logMsg + " Call Started");
		// No dialog is created for a null activity or while the flag is false, and dialog then
		// stays null.
		if (activity != null && isDialogWillShow) {
			dialog = ProgressDialog.show(activity, "", activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
		}
	}

	/**
	 * Sends the request on a background thread.
	 *
	 * @param requests Send a request to the server
	 * @return Response to specific request will be get in this method.
	 */
	@Override
	public
	AuthenticationResponse doInBackground(VerifyQRCodeRequest... requests) {
		// Only the first request is sent and any further arguments are ignored.
		this.verifyQRCodeRequest = requests[0];
		// The cast requires send() to return an AuthenticationResponse, otherwise it throws on the
		// worker thread.
		return (AuthenticationResponse) verifyQRCodeRequest.send();
	}

	/**
	 * You can override this method to perform a task once the response has arrived in the background task performed.
	 *
	 * @param response Once the background task is performed the response will be get in this method
	 */
	@Override
	public
	void onPostExecute(AuthenticationResponse response) {
		super.onPostExecute(response);
		if (activity != null) {
			// The dialog is touched only while the activity is neither finishing nor destroyed.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		// A null response and any status other than exactly 200 both go to onFailure, so the
		// listener must accept null.
		if (response == null) {
			onSessionListener.onFailure(response);
			Logger.logDebug(activity, logMsg + " Call Failure");
		} else if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
			onSessionListener.onFailure(response);
			Logger.logDebug(activity, logMsg + " Call Failure");
		} else {
			onSessionListener.onSuccess(response);
			Logger.logDebug(activity, logMsg + " Call Success");
		}
	}
}
