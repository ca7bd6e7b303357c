package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.GetRegisteredDevices;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Utils;

/**
 * GetRegisteredDevicesTask class fetches the registered devices.
 */
 public
class GetRegisteredDevicesTask extends CommonAsyncTask<GetRegisteredDevices, Void, Response> {
	private GetRegisteredDevices getRegisteredDevicesRequest = null;

	/**
	 * Receives both outcomes, so it must be non-null before onPostExecute runs.
	 */
	private GoSignManager.OnSessionListener listener;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 * @param onSessionListener Callback reference for response.
	 */
	public GetRegisteredDevicesTask(Activity activity, GoSignManager.OnSessionListener onSessionListener) {
		super(activity);
		this.listener = onSessionListener;
		// Passes false to setResponseDialogWillShow, leaving error handling to the listener.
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
	Response doInBackground(GetRegisteredDevices... requests) {
		// Only the first request is sent. An empty argument list throws here.
		getRegisteredDevicesRequest = requests[0];
		return getRegisteredDevicesRequest.send();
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
		// The response is passed on unchanged on both paths.
		if (isProcessWillContinue) {
			listener.onSuccess(response);
		} else {
			listener.onFailure(response);
		}
	}
}
