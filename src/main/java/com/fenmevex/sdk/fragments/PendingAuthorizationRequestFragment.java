/*
 * Shows one pending remote-authorisation request and lets the user authorise, decline or refresh
 * it. Creation starts RemoteAuthorizationManager, and the public methods ending in PostExecution
 * update the screen from request results by switching between the request layout and the
 * no-request layout. A received request is Base64-decoded to XML, parsed into AuthorisationData,
 * and its display text is rendered in a WebView. After an authorise, cancel or error the fragment
 * pulls again, and hasToCloseIfNoRequest with lastRequestStatusCode let a later empty pull close
 * the host with the stored result. The casts in these methods require the host to be a
 * PendingAuthorizationRequest.
 */
package com.fenmevex.sdk.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.Common;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.CancelAuthorisedSigningRequest;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.asynctasks.ras.CancelAuthorisedSigningRequestTask;
import com.fenmevex.sdk.dialogs.DeviceRegistrationConsentDialog;
import com.fenmevex.sdk.dialogs.RequestSigningDialog;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.managers.SigningManager;
import com.fenmevex.sdk.parser.authorization.AuthorisationData;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PendingAuthorizationRequestFragment extends CommonFragment {

    /**
     * Set by every completion and error handler and never reset, so after one finished action any
     * later empty pull closes the host.
     */
    private boolean hasToCloseIfNoRequest;
    /**
     * Result code handed to setResult on close; 0 equals Activity.RESULT_CANCELED, so it starts as
     * a cancel until an authorise sets RESULT_OK.
     */
    private int lastRequestStatusCode = 0;
    /**
     * Set in setLayout from onViewCreated; every handler below that touches views depends on it.
     */
    private View rootView;
    private AuthorisationData authorisationData;
    /**
     * Only replaced when a pull returns a non-null request, so after an empty pull it still holds
     * the previous request.
     */
    private GetAuthorizedSigningResponse authorizedSigningResponse;

    public AuthorisationData getAuthorisationData() {
        return authorisationData;
    }

    public GetAuthorizedSigningResponse getAuthorizedSigningResponse() {
        return authorizedSigningResponse;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pending_authorization_request_fragment_gs, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so any handler that reads rootView only works once
        // onViewCreated has set it.
        RemoteAuthorizationManager.getInstance(this.activity).initRemoteAuthorization();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setLayout(View view) {
        rootView = view;
    }

    @Override
    public void setListeners(View view) {

        Button authorizeBtn = (Button) view.findViewById(R.id.button_authorize);
        authorizeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The manager is called only when online; offline, the alert's button closes
                    // the host instead of retrying.
                    if (Utils.isOnline(getActivity())) {
                        RemoteAuthorizationManager.getInstance(activity).authenticateOnAuthorization();
                    } else {

                        Alerts.showErrorAlert(getActivity(), getString(R.string.GOSIGN_COMMON_ERROR_MSG), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any exception from the manager call is printed and swallowed, so the screen
                    // stays as it is.
                    e.printStackTrace();
                }
            }
        });

        Button refreshBtn = (Button) view.findViewById(R.id.button_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restarts the whole initialisation whether the button is labelled refresh or
                // retry.
                RemoteAuthorizationManager.getInstance(activity).initRemoteAuthorization();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.setTextInTextView(R.id.textview_header_label, GoSignManager.getInstance().getAuthorisationRequestTitle());

        activity.setTextInButton(R.id.button_authorize, R.string.GOSIGN_COMMON_AUTHORISE);
        activity.setBrandingOnAuthorise(R.id.button_authorize);

        // The refresh button and toolbar title depend only on this saved preference, not on
        // whether a request is showing.
        if (GoSignPreferences.isRemember()) {
            activity.setTextInButton(R.id.button_refresh, R.string.GOSIGN_ARS_LIST_REFRESH);
            showRefreshButton();
            activity.getToolbar().setTitle(activity.getString(R.string.GOSIGN_MENU_AUTHORISATION_REQUESTS).toUpperCase());
            activity.showBackButton();
        }
    }

    /**
     * Removes any dialog already shown under the class-name tag in the same transaction, so only
     * one signing dialog is on screen, and adds the transaction to the back stack so that back
     * dismisses the new one. show commits the transaction.
     */
    public void openSigningDialog() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        RequestSigningDialog remoteSigningDialog = RequestSigningDialog.newInstance(authorizedSigningResponse);
        Fragment prev = getFragmentManager().findFragmentByTag(remoteSigningDialog.getClass().getCanonicalName());
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        if (!remoteSigningDialog.isAdded()) {
            remoteSigningDialog.show(fragmentTransaction, remoteSigningDialog.getClass().getCanonicalName());
        }
    }

    public void showDeviceRegistrationConsentDialog() {
        // The transaction comes from the host's fragment manager, but the old dialog is found
        // through this fragment's manager.
        FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
        DeviceRegistrationConsentDialog consentDialog = DeviceRegistrationConsentDialog.newInstance();
        Fragment prev = getFragmentManager().findFragmentByTag(consentDialog.getClass().getCanonicalName());
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        if (!consentDialog.isAdded()) {
            consentDialog.show(fragmentTransaction, consentDialog.getClass().getCanonicalName());
        }
    }

    /**
     * Asks for confirmation first, and only a confirmed decline goes on to cancel the request.
     */
    public void declineRequest() {
        Alerts.showConfirmationAlert(activity, "", getString(R.string.GOSIGN_ARS_LIST_CANCEL_NOTE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If device security has changed, confirming does nothing and no
                            // cancel is sent.
                            if (!SigningManager.getInstance().isDeviceSecurityChanged()) {
                                // An expired token is first renewed with a refresh_token session;
                                // the cancel is sent only after the new token is saved, and a
                                // failed renewal finishes the host with the failure response.
                                if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
                                    GoSignManager.getInstance().initialize(activity, "refresh_token");
                                    GoSignManager.getInstance().registerCallback(new GoSignManager.OnSessionListener() {
                                        @Override
                                        public void onSuccess(Response response) {
                                            activity.saveAccessToken((AuthenticationResponse) response);

                                            CancelAuthorisedSigningRequest cancelAuthorisedSigningRequest = new CancelAuthorisedSigningRequest(authorizedSigningResponse.getTransactionID());
                                            // THREAD_POOL_EXECUTOR lets this task run alongside
                                            // other AsyncTasks instead of waiting in the default
                                            // serial queue.
                                            new CancelAuthorisedSigningRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cancelAuthorisedSigningRequest);
                                        }

                                        @Override
                                        public void onFailure(Response response) {
                                            activity.finish(response);
                                        }
                                    }, activity);
                                }else {
                                    // The token is still valid, so the cancel goes out at once
                                    // with the current transaction ID.
                                    CancelAuthorisedSigningRequest cancelAuthorisedSigningRequest = new CancelAuthorisedSigningRequest(authorizedSigningResponse.getTransactionID());
                                    new CancelAuthorisedSigningRequestTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cancelAuthorisedSigningRequest);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Clears the request from view, sets the result to RESULT_OK, and pulls again, so an empty
     * reply closes the host with success while a new request is shown instead.
     */
    public void authorizeRequestPostExecution() {
        ((PendingAuthorizationRequest) activity).hideMenuItem();
        ((PendingAuthorizationRequest) activity).showDeregister();
        rootView.findViewById(R.id.layout_request).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_no_pending_request).setVisibility(View.VISIBLE);

        Toast.makeText(activity, getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_SIGN_SUCCESS), Toast.LENGTH_LONG).show();
        hasToCloseIfNoRequest = true;
        lastRequestStatusCode = Activity.RESULT_OK;
        RemoteAuthorizationManager.getInstance(activity).pullPendingAuthorizationRequest();
    }

    /**
     * Handles a pull result: a non-null request is stored and shown, while null or a missing
     * payload switches to the no-request layout and, after an earlier action, closes the host.
     */
    public void getAuthorizationRequestPostExecution(GetAuthorizedSigningResponse authorizedSigningRequest) {
        if (authorizedSigningRequest != null && authorizedSigningRequest.getRequest() != null) {

            authorizedSigningResponse = authorizedSigningRequest;
            ((PendingAuthorizationRequest) activity).showMenuItem();
            ((PendingAuthorizationRequest) activity).hideDeregister();
            rootView.findViewById(R.id.layout_request).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_no_pending_request).setVisibility(View.GONE);

            try {
                // The payload is Base64 text; new String uses the platform default charset to turn
                // the decoded bytes into XML.
                byte[] data = Base64.decode(authorizedSigningRequest.getRequest(), Base64.DEFAULT);
                String requestXML = new String(data);

                // GsonXml needs a factory for pull parsers; a failure to build one becomes a
                // RuntimeException, which the catch below prints.
                XmlParserCreator parserCreator = new XmlParserCreator() {
                    @Override
                    public XmlPullParser createParser() {
                        try {
                            return XmlPullParserFactory.newInstance().newPullParser();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                };

                GsonXml gsonXml = new GsonXmlBuilder()
                        .setXmlParserCreator(parserCreator)
                        .setSameNameLists(true)
                        .setPrimitiveArrays(true)
                        .create();

                authorisationData = gsonXml.fromXml(requestXML, AuthorisationData.class);

                // Display text may itself be Base64. For example, 'abcd' matches and is decoded,
                // while 'abc' or HTML with '<' or a space does not and is shown as it is. A null
                // display text throws here and lands in the outer catch, so the WebView stays
                // unloaded.
                if (isStringBase64(authorisationData.getMetaData().getDisplayText())) {
                    String dataToDisplayDecoded;
                    try {
                        Base64.decode(authorisationData.getMetaData().getDisplayText().getBytes(), Base64.DEFAULT);
                        // The decoded text replaces the field, so later readers of
                        // getAuthorisationData get the plain text.
                        dataToDisplayDecoded = new String(Base64.decode(authorisationData.getMetaData().getDisplayText().getBytes("utf-8"), Base64.DEFAULT));
                        authorisationData.getMetaData().setDisplayText(dataToDisplayDecoded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String dataToDisplay = authorisationData.getMetaData().getDisplayText();
                WebView webView = (WebView) rootView.findViewById(R.id.view_d2d);
                // The text is loaded as HTML in UTF-8; the WebView is shown only after content is
                // given.
                webView.loadData(dataToDisplay, "text/html; charset=utf-8", "UTF-8");
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            } catch (Exception ex) {
                // Parse or render errors are printed only; the request layout stays visible even
                // if the WebView was not filled.
                ex.printStackTrace();
            }
        } else {
            rootView.findViewById(R.id.layout_request).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_no_pending_request).setVisibility(View.VISIBLE);
            ((PendingAuthorizationRequest) activity).showDeregister();
            // Closes only after an authorise, cancel or error has run; the first empty pull on
            // opening just shows the no-request layout.
            if (hasToCloseIfNoRequest) {
                activity.setResult(lastRequestStatusCode);
                activity.finish();
            }
        }
    }

    /**
     * Records a cancel result, and the pull starts only when the user dismisses the alert, so the
     * host cannot close before it is seen.
     */
    public void cancelRequestPostExecution() {
        hasToCloseIfNoRequest = true;
        lastRequestStatusCode = Activity.RESULT_CANCELED;
        Alerts.showCancelledRequestAlert(activity,
                getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_SIGN_CANCEL),
                R.drawable.ic_signed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RemoteAuthorizationManager.getInstance(activity).pullPendingAuthorizationRequest();
                    }
                });
    }

    /**
     * Used for the empty-list state: it labels the button as refresh and shows the no-records
     * text.
     */
    public void showRefreshButton() {
        rootView.findViewById(R.id.button_refresh).setVisibility(View.VISIBLE);
        ((Button) rootView.findViewById(R.id.button_refresh)).setText(getString(R.string.GOSIGN_ARS_LIST_REFRESH));
        activity.setTextInTextView(R.id.textview_no_records, R.string.GOSIGN_ARS_LIST_NO_RECORD);
        rootView.findViewById(R.id.textview_no_records).setVisibility(View.VISIBLE);
    }

    /**
     * Used after a failure: it hides the no-records text and relabels the same button as retry,
     * which still runs the refresh handler.
     */
    public void showRetryButton() {
        rootView.findViewById(R.id.button_refresh).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.textview_no_records).setVisibility(View.GONE);
        Button button_refresh = (Button) rootView.findViewById(R.id.button_refresh);
        button_refresh.setText(getString(R.string.GOSIGN_COMMON_RETRY));
    }

    /**
     * Accepts only characters A–Z, a–z, 0–9, '+' and '/', in groups of four, with an optional last
     * group ending in one or two '='; the length must therefore be a multiple of four.
     */
    public boolean isStringBase64(String string) {
        return string.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$");
    }

    private void showCustomToast(String toastMessage) {
        // The layout is inflated with the custom_toast_container found in rootView as its parent
        // and set as the view of a long toast.
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) rootView.findViewById(R.id.custom_toast_container));
        TextView text = (TextView) layout.findViewById(R.id.text);

        text.setText(toastMessage);

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * An authorise error is treated like a cancel: RESULT_CANCELED is stored and a pull follows
     * right away with no alert.
     */
    public void errorAuthorizeRequestPostExecution() {
        hasToCloseIfNoRequest = true;
        lastRequestStatusCode = Activity.RESULT_CANCELED;
        RemoteAuthorizationManager.getInstance(activity).pullPendingAuthorizationRequest();
    }

    /**
     * Same as an authorise error, so an empty pull after a failed decline closes the host as
     * cancelled.
     */
    public void errorCancelRequestPostExecution() {

        hasToCloseIfNoRequest = true;
        lastRequestStatusCode = Activity.RESULT_CANCELED;
        RemoteAuthorizationManager.getInstance(activity).pullPendingAuthorizationRequest();
    }
}
