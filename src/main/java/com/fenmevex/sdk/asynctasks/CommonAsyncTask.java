/*
 * Base AsyncTask for this SDK's network calls, tied to a Common activity. onPreExecute logs the
 * start and shows a loading dialog. onPostExecute dismisses the dialog and reads the status code
 * of the Response result. It records in isProcessWillContinue whether the flow goes on, shows an
 * error alert when it does not, and logs success or failure. Subclasses supply doInBackground and
 * are expected to return a Response or null.
 */
package com.fenmevex.sdk.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Logger;

import java.net.HttpURLConnection;

public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * The three flags all start true in the constructor; clearing the first one before execute
     * suppresses the loader, and clearing the third suppresses error alerts.
     */
    public boolean isDialogWillShow;
    /**
     * Overwritten by every onPostExecute run: true for 200, 201 and 504, false otherwise, so
     * callers can read it after the superclass call.
     */
    public boolean isProcessWillContinue;
    public boolean isResponseDialogWillShow;

    /**
     * Prefix for the debug log lines, such as "<logMsg> Call Started"; it stays empty unless set.
     */
    private String logMsg = "";

    public Common activity;
    public ProgressDialog dialog;

    public CommonAsyncTask(Activity activity) {
        // The activity must be a Common or null; any other Activity throws ClassCastException
        // here.
        this.activity = (Common) activity;
        this.isDialogWillShow = true;
        this.isProcessWillContinue = true;
        this.isResponseDialogWillShow = true;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    public void setDialogWillShow(boolean dialogWillShow) {
        this.isDialogWillShow = dialogWillShow;
    }

    public void setResponseDialogWillShow(boolean isResponseDialogWillShow) {
        this.isResponseDialogWillShow = isResponseDialogWillShow;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        Logger.logDebug(activity, logMsg + " Call Started");

        if (activity != null && isDialogWillShow) {
            dialog = ProgressDialog.show(activity, "",
                    activity.getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
        }
    }

    @Override
    public Result doInBackground(Params... params) {
        // Returns null by default, which onPostExecute treats as a failure.
        return null;
    }

    @Override
    public void onPostExecute(final Result result) {
        super.onPostExecute(result);

        // The dialog is dismissed only while the activity is alive; dismissing it on a finishing
        // or destroyed activity is skipped.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (result != null) {
            // The result is cast to Response, so Result must be a Response subtype whenever it is
            // not null.
            switch (((Response) result).getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    isProcessWillContinue = true;
                    break;

                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    // A 401 hands the response to Common.finish(Response) and stops the flow
                    // without an alert; without an activity it only stops the flow.
                    if (activity != null)
                        activity.finish((Response) result);
                    isProcessWillContinue = false;
                    break;

                // A 504 gateway timeout counts as a success here, so it raises no alert and the
                // flow goes on.
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    isProcessWillContinue = true;
                    break;

                // Any other code, for example 400 or 500, stops the flow. It shows the server's
                // errorDescription, or the generic message when that is null, and pressing the
                // alert's button ends the activity with RESULT_CANCELED.
                default:
                    isProcessWillContinue = false;

                    if (activity != null && isResponseDialogWillShow) {
                        if (((Response) result).getErrorDescription() != null) {
                            Alerts.showErrorAlert(activity, ((Response) result).getErrorDescription(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    activity.setResult(Activity.RESULT_CANCELED);
                                    activity.finish();
                                }
                            });
                        } else {
                            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    activity.setResult(Activity.RESULT_CANCELED);
                                    activity.finish();
                                }
                            });
                        }
                    }
            }
        } else {
            // A null result is a failure; the alert is skipped when the activity is already
            // finishing.
            isProcessWillContinue = false;

            if (activity != null && isResponseDialogWillShow && !activity.isFinishing()) {
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                    }
                });
            }
        }

        if (isProcessWillContinue) {
            Logger.logDebug(activity, logMsg + " Call Success");
        } else {
            Logger.logDebug(activity, logMsg + " Call Failure");
        }
    }

    /**
     * Variant that differs from the one-argument version in two ways. It has no 401 case, so a 401
     * falls to the default branch. Its alerts have no click listener, so the activity stays open
     * after an error.
     */
    public void onPostExecute(final Result result, boolean doNotClose) {
        super.onPostExecute(result);

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (result != null) {
            switch (((Response) result).getStatusCode()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    isProcessWillContinue = true;
                    break;

                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    isProcessWillContinue = true;
                    break;

                default:
                    isProcessWillContinue = false;

                    if (activity != null && isResponseDialogWillShow) {
                        if (((Response) result).getErrorDescription() != null) {
                            Alerts.showErrorAlert(activity, ((Response) result).getErrorDescription());
                        } else {
                            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                        }
                    }
            }
        } else {
            isProcessWillContinue = false;

            if (activity != null && isResponseDialogWillShow && !activity.isFinishing()) {
                Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG));
            }
        }

        if (isProcessWillContinue) {
            Logger.logDebug(activity, logMsg + " Call Success");
        } else {
            Logger.logDebug(activity, logMsg + " Call Failure");
        }
    }

}
