package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

/**
 * AuthenticationTask class is an extension of AsyncTask class.
 * This class is responsible to authenticate the user.
 */
public
class AuthenticationTask extends AsyncTask<LoginAuthentication, Void, AuthenticationResponse> {
	/**
	 * Defaults to false. Only the listener constructor and setDialogWillShow turn it on. It is
	 * read in onPreExecute, so it must be set before execute().
	 */
	public  boolean         isDialogWillShow;
	public  ProgressDialog  dialog;
	private LoginAuthentication request   = null;
	private String logMsg = "";
	private GoSignManager.OnSessionListener onSessionListener = null;
	private Activity activity = null;

	/**
	 * Constructor
	 *
	 * @param activity Context of the class
	 */
	public AuthenticationTask(Activity activity) {
		this.activity = activity;
		// Log prefix derived from this class's simple name and used for every log line of the
		// call.
		logMsg = Utils.classNameToRequestName(this.getClass().getSimpleName());
	}

    /**
     * Constructor
     *
     * @param activity Context of the class
     * @param onAuthenticationListener Callback reference for Authentication response
     */
	public AuthenticationTask(Activity activity, GoSignManager.OnSessionListener onAuthenticationListener) {
		this.activity = activity;
        this.onSessionListener = onAuthenticationListener;
        this.isDialogWillShow = true;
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
		// With a null activity no dialog is created and dialog stays null, which onPostExecute
		// allows for.
		if (activity != null && isDialogWillShow) {
			dialog = ProgressDialog.show(activity, "", activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
		}
	}

	/**
	 * Sends the request on a background thread.
	 *
	 * @param requests Send a request to the server
	 * @return AuthenticationResponse response will be get in this method.
	 */
	@Override
	public
	AuthenticationResponse doInBackground(LoginAuthentication... requests) {
		// Only the first request is sent and any further arguments are ignored. Calling execute()
		// with no argument throws here.
		this.request = requests[0];
		// The cast requires send() to return an AuthenticationResponse. Any other type throws
		// ClassCastException on the worker thread.
		return (AuthenticationResponse) request.send();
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
			// The dialog is dismissed only while the activity is neither finishing nor destroyed,
			// since its window may already be gone.
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		// Built without a listener, the task has no one to report to and stops here.
		if (onSessionListener == null) {
			return;
		}
		// A null response and any status other than exactly 200 both go to onFailure, so onFailure
		// may receive null.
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
