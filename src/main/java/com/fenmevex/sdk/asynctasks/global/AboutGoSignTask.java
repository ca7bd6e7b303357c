package com.fenmevex.sdk.asynctasks.global;

import android.app.Activity;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Utils;

/**
 * AboutGoSignTask class fetches and stores the server's about information.
 */
public
class AboutGoSignTask extends CommonAsyncTask<AboutGoSign, Void, Response> {
	/**
	 * This class's own reference. It hides the inherited field of the same name, and the
	 * constructor sets it to the given activity.
	 */
	private Activity activity = null;
	private AboutGoSign aboutGoSignRequest  = null;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 */
	public AboutGoSignTask(Activity activity) {
		super(activity);
		this.activity = activity;
		// A fixed label is used here rather than one derived from the class name.
		setLogMsg("About GoSign Task");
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
     * @param requests Send a request to the server
     * @return Response to specific request will be get in this method.
     */
	@Override
	public
	Response doInBackground(AboutGoSign... requests) {
		this.aboutGoSignRequest = requests[0];
		return aboutGoSignRequest.send();
	}

    /**
     * You can override this method to perform a task once the response has arrived in the background task performed.
     * @param response Once the background task is performed the response will be get in this method
     */
	@Override
	public
	void onPostExecute(Response response) {
		super.onPostExecute(response);
		if (isProcessWillContinue) {
			// The cast requires a successful about call to yield an AboutResponse. The result is
			// saved before the host is told to continue.
			GoSignPreferences.saveAbout((AboutResponse) response);
			if (activity instanceof PendingAuthorizationRequest) {
				// A server version of 65 or more, for example 65, goes to the registered-devices
				// step. Anything lower, for example 64, goes straight to the RAS flow.
				if (Utils.getServerVersionADSS() >= 65) {
					((PendingAuthorizationRequest) activity).getRegisteredDevices();
				} else {
					((PendingAuthorizationRequest) activity).proceedRASFlow();
				}
			}
		}
	}
}
