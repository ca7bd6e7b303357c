/*
 * Runs a remote authorization screen. On creation it shows a loader and requests a
 * client-credentials token; once the token is saved it starts an about-service task on the thread
 * pool. getRegisteredDevices checks whether this device's saved ID is still on the server's list,
 * and clears local preferences and unregisters the push token when it is not. proceedRASFlow then
 * requires a secure device lock and adds either the pending request fragment or the login
 * fragment, depending on the remember flag. Most public methods forward to the pending request
 * fragment, and onActivityResult routes credential confirmation, signing authorization and QR scan
 * results back into it.
 */
package com.fenmevex.sdk.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.GetRegisteredDevices;
import com.fenmevex.sdk.apis.ras.global.AboutGoSign;
import com.fenmevex.sdk.apis.ras.responses.GetAuthorizedSigningResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.apis.ras.responses.GetRegisteredDevicesResponse;
import com.fenmevex.sdk.apis.revokepush.UnregisterPush;
import com.fenmevex.sdk.asynctasks.authentication.AuthenticationTask;
import com.fenmevex.sdk.asynctasks.global.AboutGoSignTask;
import com.fenmevex.sdk.asynctasks.ras.GetRegisteredDevicesTask;
import com.fenmevex.sdk.asynctasks.revokepush.UnRegisterPushTask;
import com.fenmevex.sdk.fragments.LoginAuthenticationFragment;
import com.fenmevex.sdk.fragments.PendingAuthorizationRequestFragment;
import com.fenmevex.sdk.helper.GoSignIntentHelper;
import com.fenmevex.sdk.managers.GoSignManager;
import com.fenmevex.sdk.managers.RemoteAuthorizationManager;
import com.fenmevex.sdk.parser.authorization.AuthorisationData;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class PendingAuthorizationRequest extends Common {

    /**
     * Created together with the login fragment in proceedRASFlow and null until then; every
     * forwarding method below dereferences it, so they may run only after that point.
     */
    private PendingAuthorizationRequestFragment pendingAuthorizationRequestFragment;
    private LoginAuthenticationFragment loginAuthenticationFragment;
    /**
     * Request code for QRScanActivity, kept apart from 25 and 30, which onActivityResult uses for
     * device credential confirmation and signing authorization.
     */
    private final int REQUEST_CODE_QR_SCAN = 31;
    /**
     * Holds only the most recently shown loader; showProgressDialog overwrites it, so
     * hideProgressDialog can dismiss only that one.
     */
    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_authorization_request_gs);

    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        //initalize toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        super.setToolBarContentColor(toolbar);
        colorizeToolbar(toolbar);
        hideBackButton();

        // The loader opened here stays up across the token and device-list requests, whose tasks
        // are told not to show their own dialog. It is dismissed in their callbacks or in
        // proceedRASFlow.
        showProgressDialog();
        getClientCredentialsToken();
    }

    @Override
    public void setTextLabels(String title) {
        // Besides the title, the cancel menu item is relabelled with the shared cancel string.
        toolbar.setTitle(title);
        setTextInMenuItem(R.id.menu_item_cancel, R.string.GOSIGN_COMMON_CANCEL);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // With the remember flag set, the result is set to RESULT_CANCELED before finishing, so
        // the caller sees a cancellation.
        if(GoSignPreferences.isRemember()) {
            setResult(RESULT_CANCELED);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation takes the same path as the back button.
        onBackPressed();
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            // confirm device credentials
            case 25:

                // Request code 25 returns from the device credential confirmation. The certificate
                // is created only on RESULT_OK; a failure to create it shows the error alert and
                // the retry button instead of the refresh button.
                if (resultCode == RESULT_OK) {

                    try{
                        RemoteAuthorizationManager.getInstance(PendingAuthorizationRequest.this).
                                createCertificate();
                    } catch (Exception e) {
                        e.printStackTrace();
                        RemoteAuthorizationManager.getInstance(PendingAuthorizationRequest.this).errorCreateCertificate(null);
                        pendingAuthorizationRequestFragment.showRetryButton();
                        break;
                    }
                    pendingAuthorizationRequestFragment.showRefreshButton();
                } else {
                    hideDeregister();
                    pendingAuthorizationRequestFragment.showRetryButton();


                }

                break;
            // authorize signing
            case 30:


                // A successful signing authorization hands the fragment's current signing response
                // to the manager; exceptions are only logged and the screen stays as it was.
                if (resultCode == RESULT_OK) {
                    try{
                    RemoteAuthorizationManager.getInstance(PendingAuthorizationRequest.this).
                            processAuthorizationRequest(pendingAuthorizationRequestFragment.getAuthorizedSigningResponse());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case REQUEST_CODE_QR_SCAN:

                // A verified scan marks the QR step done and replaces whatever fragment is shown
                // with the pending request fragment; any other result closes the screen.
                if (resultCode == RESULT_OK) {
                    try{
                        isQRScanned = true;
                        showToast(getString(R.string.GOSIGN_QR_CODE_VERIFIED));
                        setPendingAuthorizationRequestFragment();
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                } else {
                    finish();
                }
        }

        // Forwarded to the superclass after handling, including for request codes not matched
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Stored so the cancel and deregister visibility toggles can reach the items; until this
        // runs those toggles do nothing because menu is null.
        super.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pending_authorization_request, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onSupportNavigateUp();
            return true;
        } else if (item.getItemId() == R.id.menu_item_cancel) {
            // Cancel declines the pending request through the fragment.
            pendingAuthorizationRequestFragment.declineRequest();
        } else if (item.getItemId() == R.id.menu_item_deregister) {
            // Deregistration needs a connection; offline, an error alert is shown and dismissing
            // it closes the screen.
            if(Utils.isOnline(PendingAuthorizationRequest.this)){
                showDeregisterDeviceConfirmationDialog();
            }else{
                Alerts.showErrorAlert(PendingAuthorizationRequest.this,
                        getString(R.string.GOSIGN_COMMON_ERROR_MSG),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }

        }

        // Every branch except home falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    public void showMenuItem() {
        if(menu != null)
            menu.findItem(R.id.menu_item_cancel).setVisible(true);
    }

    public void hideMenuItem() {
        if(menu != null)
            menu.findItem(R.id.menu_item_cancel).setVisible(false);
    }


    /**
     * add places the fragment into the container, while setPendingAuthorizationRequestFragment
     * below uses replace, so a shown login or other fragment is swapped out rather than kept
     * underneath.
     */
    public void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .add(R.id.frame_container, fragment).commit();
    }

    public void setPendingAuthorizationRequestFragment(){
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_container, pendingAuthorizationRequestFragment).commit();
    }

    /**
     * Reports success to the caller with an empty result intent and closes the screen.
     */
    public void userLoginSuccessful() {

        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();

    }

    public PendingAuthorizationRequestFragment getPendingAuthorizationRequestFragment() {
        return pendingAuthorizationRequestFragment;
    }

    /**
     * This and the following forwarding methods let tasks holding the activity reach the pending
     * request fragment; each needs proceedRASFlow to have created that fragment first.
     */
    public void openSigningDialog(){
        pendingAuthorizationRequestFragment.openSigningDialog();
    }

    public  AuthorisationData getAuthorisationData(){
       return pendingAuthorizationRequestFragment.getAuthorisationData();
    }

    public void authorizeRequestPostExecution(){
        pendingAuthorizationRequestFragment.authorizeRequestPostExecution();
    }

    public GetAuthorizedSigningResponse getAuthorizedSigningResponse(){
        return pendingAuthorizationRequestFragment.getAuthorizedSigningResponse();
    }

    public void getAuthorizationRequestPostExecution(GetAuthorizedSigningResponse getAuthorizedSigningResponse){
        pendingAuthorizationRequestFragment.getAuthorizationRequestPostExecution(getAuthorizedSigningResponse);
    }

    public  void cancelRequestPostExecution(){
        pendingAuthorizationRequestFragment.cancelRequestPostExecution();
    }


    public void showDeviceRegistrationConsentDialog() {
        pendingAuthorizationRequestFragment.showDeviceRegistrationConsentDialog();
    }

    /**
     * Deregister visibility toggles are no-ops until onCreateOptionsMenu has stored the menu.
     */
    public void showDeregister() {
        if(menu != null)
            menu.findItem(R.id.menu_item_deregister).setVisible(true);
    }

    public void hideDeregister() {
        if(menu != null)
            menu.findItem(R.id.menu_item_deregister).setVisible(false);
    }

    /**
     * Only OK starts deregistration through GoSignManager; Cancel just dismisses the dialog.
     */
    private void showDeregisterDeviceConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.GOSIGN_REMOTE_SIGNING_LBL_DEVICE_DEREGISTRATION).toUpperCase())
                .setMessage(getString(R.string.GOSIGN_REMOTE_SIGNING_DEVICE_DEREGISTRATION_CONFIRMATION_MSG))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.GOSIGN_COMMON_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        GoSignManager.getInstance().deRegisterDevice(new GoSignManager.OnSessionListener() {
                            @Override
                            public void onSuccess(Response response) {

                                // Preferences are cleared, then the saved push token is looked up
                                // with "no_fcm" as the default, so a push unregistration task runs
                                // only when a real token string comes back.
                                GoSignPreferences.clear();

                                String fcmToken = GoSignPreferences.getSavedString("firebase_token", "no_fcm");

                                if (fcmToken != null && !fcmToken.equals("no_fcm")) {
                                    UnRegisterPushTask unRegisterPushTask = new UnRegisterPushTask(PendingAuthorizationRequest.this);

                                    unRegisterPushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                            new UnregisterPush(fcmToken));
                                }

                                // Records the deregistration in the shared intent helper before
                                // showing the success alert with the signed icon.
                                GoSignIntentHelper.getInstance().putData("DEVICE_DEREGISTERED", true);

                                Alerts.showAlertWihCloseCancelledActivity(PendingAuthorizationRequest.this, getString(R.string.GOSIGN_REMOTE_SIGNING_DEVICE_DEREGISTRATION_SUCCESSFUL_DELETED_MSG),
                                        R.drawable.ic_signed);
                            }

                            @Override
                            public void onFailure(Response response) {

                                // An unauthorized status hands the response to the
                                // finish(Response) overload. Not found clears local preferences
                                // and ends the screen with RESULT_CANCELED. Otherwise the server's
                                // description is shown, or the generic error when it is null or
                                // empty.
                                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                                    finish(response);

                                } else if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {

                                    GoSignPreferences.clear();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                } else if (response != null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
                                    Alerts.showErrorAlert(PendingAuthorizationRequest.this, response.getErrorDescription());
                                } else {
                                    Alerts.showErrorAlert(PendingAuthorizationRequest.this, getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                                }
                            }
                        },PendingAuthorizationRequest.this);
                    }
                })
                .setNegativeButton(getString(R.string.GOSIGN_COMMON_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void scanQRCode() {

        Intent i = new Intent(this, QRScanActivity.class);
        startActivityForResult(i, REQUEST_CODE_QR_SCAN);
    }

    /**
     * Stores the login access token through the inherited saveAccessToken, then swaps in the
     * pending request fragment; proceedRASFlow must have run first.
     */
    public void saveCredentialsAndContinue(AuthenticationResponse authenticationResponse) {

        saveAccessToken(authenticationResponse);
        setPendingAuthorizationRequestFragment();

    }

    /**
     * Fetches the registered device list and picks the next step. A list containing this device
     * goes straight to proceedRASFlow. A non-empty list without it clears local state and asks for
     * registration consent. An empty list or null response clears local state and proceeds without
     * asking.
     */
    public void getRegisteredDevices() {

        //fetch registered devices

        GetRegisteredDevicesTask getRegisteredDevicesTask = new GetRegisteredDevicesTask(this, new GoSignManager.OnSessionListener() {
            @Override
            public void onSuccess(Response response) {

                hideProgressDialog();

                // Example: three devices without the saved ID take the inner else and show the
                // consent alert, while a list of zero goes to the outer else.
                if (response != null && ((GetRegisteredDevicesResponse)response).getRegisteredDevices().size() != 0) {

                    //if device ID matches
                    if (isDeviceFoundInList(((GetRegisteredDevicesResponse)response).getRegisteredDevices())) {

                        proceedRASFlow();

                    } else {
                        // When the remember flag was set, the stored push token is unregistered
                        // and DEVICE_DEREGISTERED is recorded; the token is read before
                        // GoSignPreferences.clear() runs.
                        if(GoSignPreferences.isRemember()){
                            String fcmToken = GoSignPreferences.getSavedString("firebase_token", "no_fcm");

                            if (fcmToken != null && !fcmToken.equals("no_fcm")) {
                                UnRegisterPushTask unRegisterPushTask = new UnRegisterPushTask(PendingAuthorizationRequest.this);

                                unRegisterPushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new UnregisterPush(fcmToken));
                            }
                            GoSignIntentHelper.getInstance().putData("DEVICE_DEREGISTERED", true);
                        }
                        GoSignPreferences.clear();
                        // Title and back button switch the screen into registration mode before
                        // the consent alert appears.
                        setTitle(getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).toUpperCase());
                        showBackButton();
                        showDeviceRegisterConsentAlert();

                    }
                }else{
                    if(GoSignPreferences.isRemember()){
                        String fcmToken = GoSignPreferences.getSavedString("firebase_token", "no_fcm");

                        if (fcmToken != null && !fcmToken.equals("no_fcm")) {
                            UnRegisterPushTask unRegisterPushTask = new UnRegisterPushTask(PendingAuthorizationRequest.this);

                            unRegisterPushTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new UnregisterPush(fcmToken));
                        }
                        GoSignIntentHelper.getInstance().putData("DEVICE_DEREGISTERED", true);
                    }
                    //no registered devices returned; clear local data
                    GoSignPreferences.clear();
                    proceedRASFlow();

                }
            }

            @Override
            public void onFailure(Response response) {

                // Any failure dismisses the loader and shows an alert that closes the screen,
                // preferring the server's description when it is non-empty.
                hideProgressDialog();

                if (response != null && response.getErrorDescription() != null && !response.getErrorDescription().isEmpty()) {
                    Alerts.showAlertWihCloseActivity(PendingAuthorizationRequest.this, response.getErrorDescription());
                } else {
                    Alerts.showAlertWihCloseActivity(PendingAuthorizationRequest.this, getString(R.string.GOSIGN_COMMON_ERROR_MSG));
                }
            }
        });

        // The activity's loader from onCreate covers this request, so the task is set not to show
        // its own dialog. Unlike the other tasks here, it is started with execute rather than the
        // thread pool executor.
        getRegisteredDevicesTask.setDialogWillShow(false);
        getRegisteredDevicesTask.execute(new GetRegisteredDevices());
    }

    /**
     * Linear search for the device ID stored in device settings. Example: saved ID "B" against
     * devices [A, B, C] stops at index 1 and returns true. Missing settings, a missing ID or a
     * null list returns false.
     */
    private boolean isDeviceFoundInList(ArrayList<GetRegisteredDevicesResponse.RegisteredDevices> deviceArrayList) {
        GetDeviceSettingsResponse deviceSettings = GoSignPreferences.getDeviceSettings();
        if (deviceSettings != null && deviceSettings.getDeviceID() != null) {
            String deviceID = deviceSettings.getDeviceID();
            boolean isDeviceFound = false;
            if (deviceArrayList != null) {
                for (int i = 0; i < deviceArrayList.size(); i++) {

                    GetRegisteredDevicesResponse.RegisteredDevices device = deviceArrayList.get(i);
                    if (device.getDeviceId().equals(deviceID)) {
                        isDeviceFound = true;
                        break;
                    }

                }
            }
            return isDeviceFound;
        } else {
            return false;
        }
    }

    /**
     * The device lock check comes first; without it an alert asking to enable a secure lock closes
     * the screen. Both fragments are recreated on each call. With remembered credentials the
     * pending request fragment is added directly; otherwise the login fragment is shown, and
     * saveCredentialsAndContinue later replaces it.
     */
    public void proceedRASFlow() {

            hideProgressDialog();
            if(RemoteAuthorizationManager.getInstance(this).isDeviceLocked()){
                pendingAuthorizationRequestFragment = new PendingAuthorizationRequestFragment();
                loginAuthenticationFragment = new LoginAuthenticationFragment();

                if(GoSignPreferences.isRemember()){
                    setFragment(pendingAuthorizationRequestFragment);
                }else{
                    setFragment(loginAuthenticationFragment);
                }
            }else{
                Alerts.showAlertWihCloseActivity(PendingAuthorizationRequest.this, getString(R.string.GOSIGN_REMOTE_SIGNING_ENABLE_SECURE_LOCK_MSG));
            }

    }

    /**
     * Accepting registration consent runs proceedRASFlow, while declining closes the screen.
     */
    private void showDeviceRegisterConsentAlert() {
        Alerts.showConfirmationAlert(PendingAuthorizationRequest.this, getString(R.string.GOSIGN_REMOTE_SIGNING_TITLE_DEVICE_REGISTRATION).toUpperCase(),
                getString(R.string.GOSIGN_REMOTE_SIGNING_DEVICE_REGISTRATION_CONSENT_MSG),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        proceedRASFlow();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }, false);
    }

    /**
     * Authorization and cancellation errors are forwarded to the fragment, which needs to exist
     * already.
     */
    public void errorAuthorisePostExecution() {
            pendingAuthorizationRequestFragment.errorAuthorizeRequestPostExecution();
    }

    public void errorCancelRequestPostExecution() {
        pendingAuthorizationRequestFragment.errorCancelRequestPostExecution();
    }

    /**
     * Requests a token with the client_credentials grant, using the saved URL, client ID and
     * secret. On success the client access token is saved and the about-service task runs next. On
     * failure the loader is dismissed and an error alert closes the screen when acknowledged.
     */
    private void getClientCredentialsToken() {

        LoginAuthentication loginAuthentication = new LoginAuthentication(PendingAuthorizationRequest.this,
                GoSignPreferences.getUrl(),
                GoSignPreferences.getClientID(),
                GoSignPreferences.getClientSecret(),
                "client_credentials");

        AuthenticationTask authenticationTask = new AuthenticationTask(PendingAuthorizationRequest.this,
                new GoSignManager.OnSessionListener() {
                    @Override
                    public void onSuccess(Response response) {
                        // The response is cast to AuthenticationResponse, so the task must deliver
                        // that type on success.
                        GoSignPreferences.saveClientAccessToken(((AuthenticationResponse) response).getAccessToken());

                        AboutGoSignTask aboutGoSignTask = new AboutGoSignTask(PendingAuthorizationRequest.this);
                        aboutGoSignTask.setDialogWillShow(false);
                        aboutGoSignTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AboutGoSign());
                    }

                    @Override
                    public void onFailure(Response response) {
                        hideProgressDialog();
                        // A null response or null description falls back to the generic error
                        // string.
                        String message = (response != null && response.getErrorDescription() != null)
                                ? response.getErrorDescription() : getString(R.string.GOSIGN_COMMON_ERROR_MSG);

                        Alerts.showErrorAlert(PendingAuthorizationRequest.this, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                    }
                });

        authenticationTask.setDialogWillShow(false);
        authenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginAuthentication);
    }

    public void showProgressDialog() {

        // The title is empty, so the loader label is the only text.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.GOSIGN_COMMON_LOADER_LABEL_LOAD));
    }

    public void hideProgressDialog() {

        // Callbacks can arrive after the activity is finishing or destroyed, so dismissal is
        // skipped then, as it is when no loader exists or it is already hidden.
        if (!isFinishing() && !isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
