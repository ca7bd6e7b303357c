package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.CancelAuthorisedSigningRequest;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

/**
 * CancelAuthorisedSigningRequestTask class cancels a pending authorised signing request.
 */
public
class CancelAuthorisedSigningRequestTask extends CommonAsyncTask<CancelAuthorisedSigningRequest, Void, Response> {
	private CancelAuthorisedSigningRequest request = null;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 */
	public CancelAuthorisedSigningRequestTask(Activity activity) {
		super(activity);
		// Passes false to setResponseDialogWillShow. Failures are reported below with their own
		// alerts.
		setResponseDialogWillShow(false);
		setLogMsg(Utils.classNameToRequestName(this.getClass().getSimpleName()));
	}

	/**
	 * You can override this method to perform a task just before the background task performed.
	 */
	@Override
	public
	void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Sends the request on a background thread.
	 *
	 * @param requests Send a request to the server
	 * @return Response to specific request will be get in this method.
	 */
	@Override
	public
	Response doInBackground(CancelAuthorisedSigningRequest... requests) {
		this.request = requests[0];
		return request.send();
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

		// The success path casts without a check, so this task must run from a
		// PendingAuthorizationRequest.
		if (isProcessWillContinue) {
			((PendingAuthorizationRequest) activity).cancelRequestPostExecution();
		} else {
			// A null or empty error description falls back to the generic error message.
			if (response != null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
				// No alert is shown while the activity is finishing or destroyed. In that case
				// errorCancelRequestPostExecution is never reached.
				if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
					Alerts.showErrorAlert(activity, response.getErrorDescription(), new DialogInterface.OnClickListener() {
						public
						void onClick(DialogInterface dialog, int which) {
							((PendingAuthorizationRequest) activity).errorCancelRequestPostExecution();
						}
					});
				}
			} else {
				if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
					Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
						public
						void onClick(DialogInterface dialog, int which) {
							((PendingAuthorizationRequest) activity).errorCancelRequestPostExecution();
						}
					});
				}
			}
		}
	}
}
