/*
 * Sends a ProcessAuthorizationRequest on a background thread and passes the outcome to the host
 * activity, which the click listeners cast to PendingAuthorizationRequest. doInBackground sends
 * the first request passed to execute. onPostExecute lets CommonAsyncTask handle the Response
 * first, then branches on the inherited isProcessWillContinue flag. A normal result calls
 * authorizeRequestPostExecution directly; a 504, a server error description or any other failure
 * shows an error alert whose button calls errorAuthorisePostExecution. Every UI step is skipped
 * once the activity is null, finishing or destroyed.
 */
package com.fenmevex.sdk.asynctasks.ras;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.ras.ProcessAuthorizationRequest;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;

public class ProcessAuthorizationRequestTask extends CommonAsyncTask<ProcessAuthorizationRequest, Void, Response> {

    private ProcessAuthorizationRequest request;


    public ProcessAuthorizationRequestTask(Activity activity) {
        super(activity);
        this.setResponseDialogWillShow(false);
        // The log label is built from this class's simple name by Utils.classNameToRequestName.
        this.setLogMsg(Utils.classNameToRequestName(this.getClass().getSimpleName()));
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    public Response doInBackground(ProcessAuthorizationRequest... params) {
        // Only the first argument is used, and it is also kept in the request field.
        request = params[0];
        return request.send();
    }


    @Override
    public void onPostExecute(Response result) {
        super.onPostExecute(result);

        if (isProcessWillContinue) {
            // A 504 status is shown as "request not found", while the activity is still alive;
            // dismissing the alert routes to the error callback.
            if (result.getStatusCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
              if (activity != null && !(activity.isFinishing() || activity.isDestroyed()))
                Alerts.showErrorAlert(activity,
                    activity.getString(R.string.GOSIGN_ARS_LIST_ALERT_REQUEST_NOT_FOUND),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution();
                      }
                    });
            } else if (activity != null) {
              // On the success path no alert is shown, and the activity is told directly that
              // authorization finished.
              if (!(activity.isDestroyed() || activity.isFinishing()))
                ((PendingAuthorizationRequest) activity).authorizeRequestPostExecution();
            }
        } else if (result != null && result.getErrorDescription() != null && !result.getErrorDescription().isEmpty()) {
          if (activity != null && !(activity.isFinishing() || activity.isDestroyed()))
            Alerts.showErrorAlert(activity, result.getErrorDescription(),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution();
                  }
                });
        } else if (activity != null && !(activity.isFinishing() || activity.isDestroyed())) {
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    ((PendingAuthorizationRequest) activity).errorAuthorisePostExecution();
                  }
                });
        }


    }

}
