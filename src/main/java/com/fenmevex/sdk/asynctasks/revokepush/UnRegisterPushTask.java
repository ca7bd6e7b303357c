/*
 * Sends an UnregisterPush request in the background with both of CommonAsyncTask's dialog flags
 * turned off, leaving the result to the base class's onPostExecute.
 */
package com.fenmevex.sdk.asynctasks.revokepush;

import android.app.Activity;

import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;

public class UnRegisterPushTask extends CommonAsyncTask<UnregisterPush, Void, Response> {

    public UnRegisterPushTask(Activity activity) {
        super(activity);
        this.setDialogWillShow(false);
        this.setResponseDialogWillShow(false);
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    public Response doInBackground(UnregisterPush... params) {
        // Only the first request passed to execute is sent.
        UnregisterPush request = params[0];
        return request.send();
    }


    @Override
    public void onPostExecute(Response result) {
        super.onPostExecute(result);
    }


}
