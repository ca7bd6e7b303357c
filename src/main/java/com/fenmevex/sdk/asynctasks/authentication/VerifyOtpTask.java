package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.VerifyOTP;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.utils.Utils;

/**
 * VerifyOtpTask class is a subclass of {@link android.os.AsyncTask}, which is used to verify the OTP that user has received.
 */
 public
class VerifyOtpTask extends CommonAsyncTask<VerifyOTP, Void, Response> {
	/**
	 * Receives both outcomes, so it must be non-null before onPostExecute runs.
	 */
	private GoSignManager.OnSessionListener listener;
	private VerifyOTP request;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 * @param onSessionListener Callback reference for response.
	 */
	public VerifyOtpTask(Activity activity, GoSignManager.OnSessionListener onSessionListener) {
		super(activity);
		this.listener = onSessionListener;
		setLogMsg(Utils.classNameToRequestName(this.getClass().getSimpleName()));
	}

	@Override
	public
	void onPreExecute() {
		super.onPreExecute();
	}

    /**
     * Sends the request on a background thread.
     * @param requests Send a request to the server
     * @return Response to specific request will be get in this method.
     */
	@Override
	public
	Response doInBackground(VerifyOTP... requests) {

		// Only the first request is sent. An empty argument list throws here.
		this.request = requests[0];
		return request.send();
	}

    /**
     * You can override this method to perform a task once the response has arrived in the background task performed.
     * @param response Once the background task is performed the response will be get in this method
     */
	@Override
	public
	void onPostExecute(Response response) {
		// Uses the two-argument base overload with true, where the other tasks use the
		// one-argument form.
		super.onPostExecute(response, true);
		// Success and failure both go to the listener, so the caller handles any error itself. The
		// response is passed on unchanged.
		if (isProcessWillContinue) {
			listener.onSuccess(response);
		} else {
			listener.onFailure(response);
		}
	}
}
