package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.apis.ras.CreateCertificate;
import com.fenmevex.sdk.apis.ras.responses.CreateCertificateResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.utils.Utils;

/**
 * CreateCertificateTask class contains the callbacks for the generating certificate.
 */
public
class CreateCertificateTask extends CommonAsyncTask<CreateCertificate, Void, CreateCertificateResponse> {
	private CreateCertificate request = null;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 */
	public CreateCertificateTask(Activity activity) {
		super(activity);
		// Passes false to setResponseDialogWillShow. Both outcomes are handed to
		// RemoteAuthorizationManager instead.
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
     * You can override this method to perform a background operation asynchronously. This is the method in which actual processing done. You can call publishProgress() to publish updates on the UI thread.
     * @param requests Send a request to the server
     * @return Response to specific request will be get in this method.
     */
	@Override
	public
	CreateCertificateResponse doInBackground(CreateCertificate... requests) {
		this.request = requests[0];
		// The cast requires send() to return a CreateCertificateResponse, otherwise it throws on
		// the worker thread.
		return (CreateCertificateResponse) request.send();
	}

    /**
     * You can override this method to perform a task once the response has arrived in the background task performed.
     * @param response Once the background task is performed the response will be get in this method
     */
	@Override
	public
	void onPostExecute(CreateCertificateResponse response) {
		super.onPostExecute(response);
		// Success and failure both go to the manager instance for this activity. The error path
		// receives the response unchanged, including null if send() returned null.
		if (isProcessWillContinue) {
			RemoteAuthorizationManager.getInstance(activity).updateCreatedCertificate(response);
		} else {
			RemoteAuthorizationManager.getInstance(activity).errorCreateCertificate(response);
		}
	}
}
