package com.fenmevex.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.authentication.responses.NoneAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.apis.authentication.responses.QRAuthResponse;
import com.fenmevex.sdk.asynctasks.CommonAsyncTask;
import com.fenmevex.sdk.dialogs.OtpVerifyDialog;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

/**
 * GenerateLoginAuthenticationTask is class contains the callbacks for the Login process to perform
 */
public
class GenerateLoginAuthenticationTask extends CommonAsyncTask<GenerateLoginAuthentication, Void, Response> {
	private GenerateLoginAuthentication request = null;

	/**
	 * Constructor
	 *
	 * @param activity Activity context
	 */
	public GenerateLoginAuthenticationTask(Activity activity) {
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
	Response doInBackground(GenerateLoginAuthentication... params) {
		// Only the first request is sent. An empty argument list throws here.
		this.request = params[0];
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
		// The flag is read only after super.onPostExecute(response) has run, so this branch
		// depends on the base class handling the response first.
		if (isProcessWillContinue) {
			// Dispatch is by concrete response type. OtpResponse and OTPAuthResponse both open the
			// same OTP dialog. Any other type does nothing here.
			if (response instanceof OtpResponse) {
				showOTPLoginAuthenticationDialog(response);
			} else if (response instanceof QRAuthResponse) {
				// The QR and none paths act only when the host is a PendingAuthorizationRequest.
				// Otherwise the response is dropped.
				if (activity instanceof PendingAuthorizationRequest) {
					((PendingAuthorizationRequest) activity).scanQRCode();
				}
			} else if (response instanceof OTPAuthResponse) {
				showOTPLoginAuthenticationDialog(response);
			} else if (response instanceof NoneAuthResponse) {
				authenticateWithNone(response);
				// The keyboard is hidden after the token has been passed on.
				Utils.hideKeyBoard(activity);
			}
		} else {
			// The server's error description is shown when it is non-null, and the generic message
			// otherwise. Tapping either alert finishes the activity.
			if (response != null && response.getErrorDescription() != null) {
				Alerts.showErrorAlert(activity, response.getErrorDescription(), new DialogInterface.OnClickListener() {
					public
					void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
			} else {
				Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
					public
					void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				});
			}
		}
	}

	/**
	 * Shows the OTP dialog under its canonical class name as tag. Any fragment already under that
	 * tag is removed in the same transaction, so only one OTP dialog is shown at a time.
	 */
	private
	void showOTPLoginAuthenticationDialog(Response response) {
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		OtpVerifyDialog      otpVerifyDialog = OtpVerifyDialog.newInstance(response);
		Fragment             prev            = activity.getFragmentManager().findFragmentByTag(otpVerifyDialog.getClass().getCanonicalName());
		if (prev != null) {
			ft.remove(prev);
		}

		// Records the transaction on the back stack so that Back pops it.
		ft.addToBackStack(null);

		// show the dialog.
		if (!otpVerifyDialog.isAdded()) {
			otpVerifyDialog.show(ft, otpVerifyDialog.getClass().getCanonicalName());
		}
	}
    
	private
	void authenticateWithNone(Response response) {
		// The cast holds because only the NoneAuthResponse branch calls this method.
		AuthenticationResponse authenticationResponse = ((NoneAuthResponse) response).getTokenInfo();
		if (activity instanceof PendingAuthorizationRequest) {
			((PendingAuthorizationRequest) activity).saveCredentialsAndContinue(authenticationResponse);
		}
	}

}
