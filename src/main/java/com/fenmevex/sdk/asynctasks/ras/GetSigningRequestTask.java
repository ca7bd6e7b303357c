package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;

import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.ras.GetSigningRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Utils;

/**
 * GetSigningRequestTask class contains the callbacks for getting list of Authorization Requests.
 * 
 */
public class GetSigningRequestTask extends CommonAsyncTask<GetSigningRequest, Void, GetAuthorizedSigningResponse> {
    private GetSigningRequest request = null;

    /**
     * Constructor
     * 
     * @param activity Activity context
     */
    public GetSigningRequestTask(Activity activity) {
        super(activity);
        // Log prefix derived from this class's simple name.
        setLogMsg(Utils.classNameToRequestName(this.getClass().getSimpleName()));
    }

    /**
     * You can override this method to perform a task just before the background task performed.
     */
    @Override
    public void onPreExecute() {
	super.onPreExecute();
    }

    /**
     * You can override this method to perform a background operation asynchronously. This is the method in which actual processing done. You can call
     * publishProgress() to publish updates on the UI thread.
     * 
     * @param requests Send a request to the server
     * @return Response to specific request will be get in this method.
     */
    @Override
    public GetAuthorizedSigningResponse doInBackground(GetSigningRequest... requests) {
	this.request = requests[0];
	// The cast requires send() to return a GetAuthorizedSigningResponse, otherwise it throws on
	// the worker thread.
	return (GetAuthorizedSigningResponse) request.send();
    }

    /**
     * You can override this method to perform a task once the response has arrived in the background task performed.
     * 
     * @param response Once the background task is performed the response will be get in this method
     */
    @Override
    public void onPostExecute(GetAuthorizedSigningResponse response) {
	// After the base handling, the refresh button is shown again whatever the outcome. The
	// unchecked cast requires the host to be a PendingAuthorizationRequest.
	super.onPostExecute(response);
	((PendingAuthorizationRequest)activity).getPendingAuthorizationRequestFragment().showRefreshButton();
	// The list reaches the host only when the process may continue. On failure only the refresh
	// button is restored.
	if (isProcessWillContinue) {
	    ((PendingAuthorizationRequest)activity).getAuthorizationRequestPostExecution(response);
	}
    }
}
