/*
 * Shows a non-cancellable dialog that asks for one or two one-time codes and verifies them through
 * GoSignManager. onCreate reads a serialized response from the arguments, and its type decides
 * everything after that: the note text, which code fields stay visible, what the Verify button
 * checks, and whether verifyOTP or verifyAuthOTP sends the codes. Resend and Cancel both dismiss
 * the dialog first. Resend asks the manager to start login authentication again, while Cancel
 * finishes the host activity with RESULT_CANCELED. The resend link is disabled when the dialog is
 * built and only turns on five seconds later.
 */
package com.fenmevex.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.authentication.responses.OTPAuthResponse;
import com.fenmevex.sdk.apis.authentication.responses.OtpResponse;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.models.OTPVerifyInfo;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OtpVerifyDialog extends BaseOTPDialog {

    private TextView noteTextView;
    private String title;
    /**
     * onCreate sets at most one of these two fields and leaves the other null, and later code
     * picks its flow by checking whether otpResponse is null.
     */
    private OtpResponse otpResponse;
    private OTPAuthResponse otpAuthResponse;
    /**
     * Both addresses are filled only by fetchOTPsFromOtpAuth, so in the otpResponse flow they stay
     * null.
     */
    private String emailOTPAddress;
    private String smsOTPAddress;

    /**
     * The response is stored as a Serializable under "otp_response", the key onCreate reads back,
     * so it survives the fragment being recreated.
     */
    public static OtpVerifyDialog newInstance(Response otpResponse) {
        OtpVerifyDialog f = new OtpVerifyDialog();
        // Supply input.
        Bundle args = new Bundle();
        args.putSerializable("otp_response", otpResponse);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Any value that is not an OtpResponse is cast to OTPAuthResponse, so an argument of some
        // other type throws ClassCastException here.
        Object response = getArguments().getSerializable("otp_response");
        if (response instanceof OtpResponse) {
            otpResponse = (OtpResponse) response;
        } else {
            otpAuthResponse = (OTPAuthResponse) response;
        }
        title = activity.getString(R.string.GOSIGN_LOGIN_OTP_DIALOG_TITLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int titleColor = GoSignManager.getLevelOneColor();
        // The span's end comes from the original title's length, and it colours the upper-cased
        // copy with the level-one colour.
        Spannable text = new SpannableString(title.toUpperCase());
        text.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(text);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertview = inflater.inflate(R.layout.dialog_otp_authentication_gs, null);

        noteTextView = (TextView) alertview.findViewById(R.id.note);

        resendOtp = (TextView) alertview.findViewById(R.id.resend_otp);
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and this dialog dismissed before resendOtp runs, so the
                // new login attempt starts without this dialog on screen.
                Utils.hideKeyboardForDialog(activity);
                dismiss();
                resendOtp();
            }
        });

        // The link starts greyed out and disabled, and the postDelayed task below turns it on
        // after 5000 ms.
        resendOtp.setEnabled(false);
        resendOtp.setTextColor(Color.GRAY);


        otpMobileEditText = (EditText) alertview.findViewById(R.id.otp_mobile);
        // Passing this means the dialog itself must be a TextWatcher, so typing in either field
        // reaches the inherited watcher methods.
        otpMobileEditText.addTextChangedListener(this);
        otpEmailEditText = (EditText) alertview.findViewById(R.id.otp_email);
        otpEmailEditText.addTextChangedListener(this);

        Utils.showKeyBoardWithoutView(activity);

        if (otpResponse != null) {
            // The layout's note text contains a "$" placeholder, which is replaced with the masked
            // phone number. The masked email is then appended after a space.
            noteTextView.setText(noteTextView.getText().toString().replace("$", Utils.getMaskedPhoneNo(otpResponse.getMobileNumber())));
            noteTextView.setText(noteTextView.getText().toString() + " " + Utils.getMaskedEmail(otpResponse.getUserEmail()));
        } else {
            fetchOTPsFromOtpAuth();
            // With more than one OTP entry both fields stay visible. With one entry, SMS is
            // preferred if it has an address, otherwise email, and the unused field is hidden. If
            // neither has an address, the note keeps its layout text and both fields remain
            // visible.
            if (otpAuthResponse.getListOtpInfo().size() > 1) {
                noteTextView.setText(noteTextView.getText().toString().replace("$", Utils.getMaskedPhoneNo(smsOTPAddress)));
                noteTextView.setText(noteTextView.getText().toString() + " " + Utils.getMaskedEmail(emailOTPAddress));
            } else {
                if (smsOTPAddress != null && !smsOTPAddress.isEmpty()) {
                    String otpNote = getString(R.string.GOSIGN_DIALOG_OTP_SMS_NOTE);
                    otpNote = otpNote + " " + Utils.getMaskedPhoneNo(smsOTPAddress);
                    noteTextView.setText(otpNote);
                    otpEmailEditText.setVisibility(View.GONE);
                } else if (emailOTPAddress != null && !emailOTPAddress.isEmpty()) {
                    String otpNote = getString(R.string.GOSIGN_DIALOG_OTP_EMAIL_NOTE);
                    otpNote = otpNote + " " + Utils.getMaskedEmail(emailOTPAddress);
                    noteTextView.setText(otpNote);
                    otpMobileEditText.setVisibility(View.GONE);
                }
            }
        }

        resendOtp.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task runs five seconds later, when the dialog or activity may already be
                // gone, so it only touches the link while both are still present.
                if (resendOtp != null && getActivity() != null) {
                    resendOtp.setEnabled(true);
                    resendOtp.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_blue_light));
                }
            }
        }, 5000);


        builder.setView(alertview);
        // The Verify listener is left null here and attached to the button after show(). An
        // AlertDialog's own button handler dismisses the dialog, whereas a View listener added
        // later lets a failed check keep the dialog open. getButton only returns the button once
        // the dialog has been shown.
        builder.setPositiveButton(R.string.GOSIGN_COMMON_VERIFY, null);
        builder.setNegativeButton(R.string.GOSIGN_COMMON_CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Utils.hideKeyboardForDialog(activity);
                OtpVerifyDialog.this.dismiss();
                closeOTPDialog();
            }
        });

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mAlertDialog.show();
        Button positiveButton = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The otpResponse flow requires both codes. The auth flow only requires codes in
                // fields that are still visible, matching the fields hidden in onCreateDialog.
                if (otpResponse != null) {
                    if (otpMobileEditText.getText().toString().isEmpty()) {
                        otpMobileEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }

                    if (otpEmailEditText.getText().toString().isEmpty()) {
                        otpEmailEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }

                    verifyOTP();
                } else {
                    if (otpMobileEditText.getVisibility() == View.VISIBLE && otpMobileEditText.getText().toString().isEmpty()) {
                        otpMobileEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }

                    if (otpEmailEditText.getVisibility() == View.VISIBLE && otpEmailEditText.getText().toString().isEmpty()) {
                        otpEmailEditText.setError(getString(R.string.GOSIGN_OTP_DIALOG_ERROR));
                        return;
                    }

                    verifyAuthOTP();
                }
            }
        });
        return mAlertDialog;
    }

    public void resendOtp() {
        Utils.hideKeyboardForDialog(activity);
        GoSignManager.getInstance().generateLoginAuthentication(activity);
    }

    public void verifyOTP() {
        // Hyphens are stripped, then the email code, a colon and the SMS code are joined. For
        // example, "123-456" and "654-321" give "123456:654321".
        String emailpwd = otpEmailEditText.getText().toString().replace("-", "");
        String smspwd = otpMobileEditText.getText().toString().replace("-", "");
        String token = emailpwd + ":" + smspwd;

        GoSignManager.getInstance().authenticateUser(activity, token, new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                // Success only has an effect when the host is a Common: the token is saved, the
                // pending-request fragment is shown, and the dialog is dismissed. With any other
                // host the dialog stays open.
                if (OtpVerifyDialog.this.activity instanceof Common) {
                    saveUserCredentials((AuthenticationResponse) response);
                    ((PendingAuthorizationRequest) activity).setPendingAuthorizationRequestFragment();
                    Utils.hideKeyboardForDialog(activity);
                    OtpVerifyDialog.this.dismiss();
                }
            }

            @Override
            public void onFailure(Response response) {
                // The generic message is replaced by the server's error description when the
                // response carries one.
                String msg = activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG);
                if (response != null && response.getErrorDescription() != null) {
                    msg = response.getErrorDescription();
                }
                Alerts.showErrorAlert(activity, msg);
            }
        });
    }

    private void closeOTPDialog() {
        // An empty Intent is returned with RESULT_CANCELED, so the caller sees a cancellation with
        // no extras.
        Intent returnIntent = new Intent();
        activity.setResult(Activity.RESULT_CANCELED, returnIntent);
        activity.finish();
    }

    private void saveUserCredentials(AuthenticationResponse response) {
        ((Common) activity).saveAccessToken(response);
    }

    /**
     * When several entries share a type, the last one wins. Types other than EMAIL_OTP and SMS_OTP
     * are ignored.
     */
    private void fetchOTPsFromOtpAuth() {
        for (OTPAuthResponse.OtpInfo otpInfo : otpAuthResponse.getListOtpInfo()) {
            if (otpInfo.getOtpType().equals("EMAIL_OTP")) {
                emailOTPAddress = otpInfo.getSentTo();
            } else if (otpInfo.getOtpType().equals("SMS_OTP")) {
                smsOTPAddress = otpInfo.getSentTo();
            }
        }
    }

    private void verifyAuthOTP() {
        // Only visible fields are sent, email first and then SMS, each tagged with the same type
        // strings that fetchOTPsFromOtpAuth matched.
        List<OTPVerifyInfo> otpVerifyInfoList = new ArrayList<>();
        if (otpEmailEditText.getVisibility() == View.VISIBLE) {
            String emailOTP = otpEmailEditText.getText().toString().replace("-", "");
            OTPVerifyInfo verifyInfoEmail = new OTPVerifyInfo("EMAIL_OTP", emailOTP);
            otpVerifyInfoList.add(verifyInfoEmail);
        }

        if (otpMobileEditText.getVisibility() == View.VISIBLE) {
            String smsOTP = otpMobileEditText.getText().toString().replace("-", "");
            OTPVerifyInfo verifyInfoSMS = new OTPVerifyInfo("SMS_OTP", smsOTP);
            otpVerifyInfoList.add(verifyInfoSMS);
        }

        GoSignManager.getInstance().verifyAuthOtp(activity, otpVerifyInfoList, new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                Utils.hideKeyboardForDialog(activity);
                // The dialog is dismissed only after the host, if it is a
                // PendingAuthorizationRequest, has saved the returned credentials.
                if (activity instanceof PendingAuthorizationRequest) {
                    ((PendingAuthorizationRequest) activity).saveCredentialsAndContinue((AuthenticationResponse) response);
                    OtpVerifyDialog.this.dismiss();
                }
            }

            @Override
            public void onFailure(Response response) {

            }
        });
    }
}
