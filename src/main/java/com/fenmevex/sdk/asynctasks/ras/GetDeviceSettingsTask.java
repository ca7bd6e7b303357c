package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.apis.ras.GetDeviceSettings;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Utils;

/**
 * Fetches the device settings and, on success, starts device registration with them. On failure
 * nothing more happens in this class.
 */
public
class GetDeviceSettingsTask extends CommonAsyncTask<GetDeviceSettings, Void, GetDeviceSettingsResponse> {
	private GetDeviceSettings request = null;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 */
	public GetDeviceSettingsTask(Activity activity) {
		super(activity);
		// Log prefix derived from this class's simple name.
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
	 * You can override this method to perform a background operation asynchronously. This is the method in which actual processing done. You can call publishProgress() to publish updates on the UI thread.
	 *
	 * @param params Send a request to the server
	 * @return Response to specific request will be get in this method.
	 */
	@Override
	public
	GetDeviceSettingsResponse doInBackground(GetDeviceSettings... params) {
		this.request = params[0];
		// The cast requires send() to return a GetDeviceSettingsResponse, otherwise it throws on
		// the worker thread.
		return (GetDeviceSettingsResponse) request.send();
	}

	/**
	 * You can override this method to perform a task once the response has arrived in the background task performed.
	 *
	 * @param response Once the background task is performed the response will be get in this method
	 */
	@Override
	public
	void onPostExecute(GetDeviceSettingsResponse response) {
		super.onPostExecute(response);
		// Registration starts only when the base class lets the process continue, using the
		// fetched settings.
		if (isProcessWillContinue) {
			RemoteAuthorizationManager.getInstance(activity).initDeviceRegistration(response);
		}
	}
}
