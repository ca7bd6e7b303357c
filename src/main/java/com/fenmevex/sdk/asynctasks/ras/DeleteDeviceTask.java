package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.DeleteDevice;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.KeypairManager;
import com.fenmevex.sdk.utils.Logger;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

/**
 * DeleteDeviceTask class is a asynctask class to delete the registered device
 */
 public
class DeleteDeviceTask extends AsyncTask<DeleteDevice, Void, Response> {
	public  ProgressDialog  dialog;
	/**
	 * Set by each constructor: false without a listener and true with one. setDialogWillShow can
	 * override it before execute().
	 */
	public  boolean         isDialogWillShow ;
	private DeleteDevice    request          = null;
	private String          logMsg           = "";
	private Activity        activity         = null;
	private GoSignManager.OnSessionListener onSessionListener = null;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 */
	public
	DeleteDeviceTask(Activity activity) {
		this.activity = activity;
		// Without a listener no dialog is shown and no outcome is reported or logged.
		isDialogWillShow=false;
		logMsg = Utils.classNameToRequestName(this.getClass().getSimpleName());

	}
	/**
	 * Constructor
	 *
	 * @param activity                 Activity context
	 * @param onSessionListener        Callback reference for response.
	 */
	public
	DeleteDeviceTask(Activity activity, GoSignManager.OnSessionListener onSessionListener) {
		this.activity = activity;
		this.onSessionListener = onSessionListener;
		// The listener constructor shows the loading dialog by default.
		isDialogWillShow=true;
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
		if (activity != null && isDialogWillShow) {
			dialog = ProgressDialog.show(activity, "", activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
		}
	}

	/**
	 * You can override this method to perform a background operation asynchronously. This is the method in which actual processing done. You can call publishProgress() to publish updates on the UI thread.
	 *
	 * @param params Send a request to the server
	 * @return Response to specific request will be get in this method.
	 */
	@Override
	public
	Response doInBackground(DeleteDevice... params) {
		this.request = params[0];
		return this.request.send();
	}

	/**
	 * You can override this method to perform a task once the response has arrived in the background task performed.
	 *
	 * @param response Once the background task is performed the response will be get in this method
	 */
	@Override
	public
	void onPostExecute(Response response) {
		super.onPostExecute(response);
		if (activity != null) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		}
		// A null response with a listener is a failure and ends handling here.
		if (response == null && onSessionListener != null) {
			onSessionListener.onFailure(response);
			Logger.logDebug(activity, logMsg + " Call Failure");
			return;
		}
		if (response != null || onSessionListener != null) {
			// Only status 200 counts as success. Every other code goes to onFailure.
			if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
				if (onSessionListener != null) {
					onSessionListener.onFailure(response);
					Logger.logDebug(activity, logMsg + " Call Failure");
				}
			} else {
				if (onSessionListener != null) {
					onSessionListener.onSuccess(response);
					Logger.logDebug(activity, logMsg + " Call Success");
				}
			}
		}
	}

	/**
	 * Deleting local data stored
	 */
	public
	void deleteLocalData() {
		// Preferences are cleared before the key is deleted. A failure to delete the key is only
		// printed, so the preferences stay cleared even if the key remains.
		GoSignPreferences.clear();
		try {
			KeypairManager.getInstance().deleteKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
