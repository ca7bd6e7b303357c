/*
 * Drives the SDK's authentication and device flows through one process-wide instance.
 * openPendingAuthorization checks the user ID, client ID, client secret and server URL, stores
 * them in GoSignPreferences and then opens the pending-authorization screen. Later calls such as
 * clientCredentialsRequest, authenticateUser and deRegisterDevice read those stored values back,
 * so they depend on that save having happened first. Each network operation wraps a request object
 * in an AsyncTask subclass, and results come back through OnSessionListener. The class also holds
 * display settings: thirteen level colors kept in static fields and resolved against color
 * resources, plus a language code.
 */
package com.fenmevex.sdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import androidx.core.content.ContextCompat;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.GoSignSDK;
import com.fenmevex.sdk.R;
import com.fenmevex.sdk.activities.PendingAuthorizationRequest;
import com.fenmevex.sdk.apis.Response;
import com.fenmevex.sdk.apis.authentication.GenerateLoginAuthentication;
import com.fenmevex.sdk.apis.authentication.LoginAuthentication;
import com.fenmevex.sdk.apis.authentication.VerifyOTP;
import com.fenmevex.sdk.apis.authentication.VerifyQRCodeRequest;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.DeleteDevice;
import com.fenmevex.sdk.asynctasks.authentication.AuthenticationTask;
import com.fenmevex.sdk.asynctasks.authentication.GenerateLoginAuthenticationTask;
import com.fenmevex.sdk.asynctasks.authentication.VerifyOtpTask;
import com.fenmevex.sdk.asynctasks.authentication.VerifyQRTask;
import com.fenmevex.sdk.asynctasks.ras.DeleteDeviceTask;
import com.fenmevex.sdk.models.OTPVerifyInfo;
import com.fenmevex.sdk.utils.Alerts;
import com.fenmevex.sdk.utils.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GoSignManager {
    /**
     * Language code set by the host app; initSDK copies it into preferences and uses "en_us" when
     * it was never set.
     */
    private String language;
    private static GoSignManager instance = null;
    /**
     * Request code given to startActivityForResult when opening the pending-authorization screen,
     * so the calling activity can recognise that result in onActivityResult.
     */
    public static final int LOGIN_AUTHENTICATION_REQUEST_CODE = 56;
    public static final int RESULT_CODE_DEVICE_REGISTERED = 2001;
    /**
     * The level color overrides are static, so the instance setters below change them for every
     * caller and the static getters can read them without an instance; each holds a string for
     * Color.parseColor, or null to keep the resource default.
     */
    private static String levelOneColor;
    private static String levelTwoColor;
    private static String levelFiveColor;
    private static String levelThreeColor;
    private static String levelFourColor;
    private static String levelSixColor;
    private static String levelSevenColor;
    private static String levelEightColor;
    private static String levelNineColor;
    private static String levelTenColor;
    private static String levelElevenColor;
    private static String levelTwelveColor;
    private static String levelThirteenColor;
    /**
     * Only stored and returned here; other SDK code reads it through
     * getDeviceRegistrationListener.
     */
    private DeviceRegistrationListener deviceRegistrationListener;

    // Request listener callback
    public interface OnSessionListener {
        /**
         * Receives the parsed response; clientCredentialsRequest and deRegisterDevice cast it to
         * AuthenticationResponse, so tasks used there must deliver that subtype.
         */
        void onSuccess(Response response);

        /**
         * The response may be null, which is why the handler in clientCredentialsRequest checks it
         * before reading the error description.
         */
        void onFailure(Response error);
    }

    /**
     * Custom title for the authorization screen; null or empty means the string resource is used
     * instead.
     */
    private String authScreenTitle;

    /**
     * Synchronized so that two threads making the first call at the same moment still create only
     * one instance.
     */
    public synchronized static GoSignManager getInstance() {
        if (instance == null) {
            instance = new GoSignManager();
        }
        return instance;
    }

    /**
     * Called by openPendingAuthorization after validation, so the language preference is written
     * before the authorization screen starts.
     */
    private void initSDK() {
        if (language != null) {
            GoSignPreferences.setLanguage(language);
        } else {
            GoSignPreferences.setLanguage("en_us");
        }
    }

    /**
     * If the SDK has no app context yet, the passed activity is used as one. All four strings must
     * be non-null and non-empty; otherwise an error alert is shown and nothing is saved or
     * launched. For example, clientID "" gives the alert and no screen.
     */
    public void openPendingAuthorization(Activity activity, String userID, String clientID, String clientSecret, String url) {
        if (GoSignSDK.getAppContext() == null)
            GoSignSDK.setAppContext(activity);
        if (userID == null || userID.isEmpty() || clientID == null || clientID.isEmpty() || clientSecret
                == null || clientSecret.isEmpty() || url == null || url.isEmpty()) {
            Alerts.showErrorAlert(activity, activity.getString(R.string.GOSIGN_DEVICE_SETTINGS_MISSING_REQUIRED_DATA)
            );
        } else {
            initSDK();
            // The validation above already guarantees non-empty values; each value is stored
            // trimmed, so " u1 " is saved as "u1".
            if (!userID.isEmpty())
                GoSignPreferences.saveUserID(userID.trim());

            if (!clientID.isEmpty())
                GoSignPreferences.saveClientID(clientID.trim());

            if (!clientSecret.isEmpty())
                GoSignPreferences.saveClientSecret(clientSecret.trim());

            if (!url.isEmpty())
                GoSignPreferences.saveUrl(url.trim());

            Intent i = new Intent(activity, PendingAuthorizationRequest.class);
            // With CLEAR_TOP, an existing PendingAuthorizationRequest in the task is brought
            // forward and the activities above it are closed, instead of a second copy being
            // stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(i, LOGIN_AUTHENTICATION_REQUEST_CODE);

        }
    }


    public void setAuthorisationRequestTitle(String authScreenTitle) {
        this.authScreenTitle = authScreenTitle;
    }

    /**
     * Resolution order: the custom title if it is non-empty, then the string resource when an app
     * context exists, and otherwise the field itself, which at that point is null or empty.
     */
    public String getAuthorisationRequestTitle() {
        if (authScreenTitle != null && !authScreenTitle.isEmpty()) {
            return authScreenTitle;
        } else if (GoSignSDK.getAppContext()!=null) {
            return GoSignSDK.getAppContext().getString(R.string.GOSIGN_REMOTE_SIGNING_DIALOG_MSG);
        } else {
            return authScreenTitle;
        }

    }


    /**
     * First step of the login chain: it asks for a client_credentials token using the stored URL,
     * client ID and secret. On success it saves the token and continues with
     * generateLoginAuthentication. On failure it shows the server's error description, or a
     * generic message when there is none, and finishes the activity once the alert is dismissed.
     */
    public void clientCredentialsRequest(final Activity activity) {
        // Get access token
        LoginAuthentication authenticationRequest = new LoginAuthentication(activity,
                GoSignPreferences.getUrl(),
                GoSignPreferences.getClientID(),
                GoSignPreferences.getClientSecret(),
                "client_credentials");

        AuthenticationTask mAuthTask = new AuthenticationTask(activity, new OnSessionListener() {
            @Override
            public void onSuccess(Response response) {
                // The token is saved before generateLoginAuthentication starts, so it is already
                // in preferences when that request runs.
                GoSignPreferences.saveClientAccessToken(((AuthenticationResponse) response).getAccessToken());
                GoSignManager.this.generateLoginAuthentication(activity);
            }

            @Override
            public void onFailure(Response errorResponse) {
                String message;
                if (errorResponse != null && errorResponse.getErrorDescription() != null) {
                    message = errorResponse.getErrorDescription();
                } else {
                    message = activity.getString(R.string.GOSIGN_COMMON_ERROR_MSG);
                }
                Alerts.showErrorAlert(activity, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                });
            }
        });
        mAuthTask.setDialogWillShow(true);
        mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authenticationRequest);
    }

    /**
     * Password grant built from the stored user ID with the PIN as the password, plus the stored
     * client credentials. The result goes straight to the caller's listener without any handling
     * here.
     */
    public void authenticateUser(final Activity activity, String pin, OnSessionListener onSessionListener) {

        // Authenticate user
        LoginAuthentication authenticationRequest = new LoginAuthentication(activity,
                GoSignPreferences.getUrl(),
                GoSignPreferences.getUserID(),
                pin,
                GoSignPreferences.getClientID(),
                GoSignPreferences.getClientSecret(),
                "password");

        AuthenticationTask mAuthTask = new AuthenticationTask(activity, onSessionListener);
        mAuthTask.setDialogWillShow(true);
        mAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authenticationRequest);
    }

    /**
     * Sends the scanned QR value as it is; the caller's listener receives the outcome.
     */
    public void verifyQRCode(final Activity activity, String strQRValue, OnSessionListener onSessionListener) {

        // verify QR code
        VerifyQRCodeRequest verifyQRCodeRequest = new VerifyQRCodeRequest(strQRValue);

        VerifyQRTask mVerifyQRTask = new VerifyQRTask(activity, onSessionListener);
        mVerifyQRTask.setDialogWillShow(true);
        mVerifyQRTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, verifyQRCodeRequest);
    }

    /**
     * The request carries only the stored user ID, and no listener is passed, so this class gets
     * no result back from it.
     */
    public void generateLoginAuthentication(final Activity activity) {
        // Generate login authentication
        GenerateLoginAuthentication generateLoginAuthentication = new GenerateLoginAuthentication(GoSignPreferences.getUserID());

        GenerateLoginAuthenticationTask generateLoginAuthenticationTask = new GenerateLoginAuthenticationTask(activity);
        generateLoginAuthenticationTask.setResponseDialogWillShow(false);
        generateLoginAuthenticationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, generateLoginAuthentication);
    }

    /**
     * Shared between initialize and registerCallback. initialize must run first, otherwise
     * registerCallback runs the task with a null request. Each call to initialize replaces the
     * previous request.
     */
    private LoginAuthentication loginRequest;

    public void initialize(Context context, String grantType) {
        loginRequest = new LoginAuthentication(context, GoSignPreferences.getUrl(), GoSignPreferences.getClientID(), GoSignPreferences.getClientSecret(), grantType);
    }

    /**
     * Runs whichever request the most recent initialize built. Concurrent callers on the singleton
     * share this one field.
     */
    public void registerCallback(OnSessionListener callback, Activity context) {
        AuthenticationTask task = new AuthenticationTask(context, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginRequest);
    }


    /**
     * If the stored user token has expired, a refresh_token grant runs first through initialize
     * and registerCallback, and the device deletion follows on success. Otherwise the deletion
     * starts at once. The caller's callback receives either the deletion result or the refresh
     * failure.
     */
    public void deRegisterDevice(final OnSessionListener clientCallback, final Activity activity) {
        if (Utils.isAccessTokenExpired(GoSignPreferences.getUserAccessTokenExpiry())) {
            // token is going to expiry shoot refresh token request
            GoSignManager.getInstance().initialize(activity, "refresh_token");
            GoSignManager.getInstance().registerCallback(new OnSessionListener() {
                @Override
                public void onSuccess(Response response) {
                    // Save the entire auth response data
                    if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        GoSignPreferences.saveTokenData((AuthenticationResponse) response);
                    }
                    DeleteDevice deleteDeviceRequest = new DeleteDevice(GoSignPreferences.getDeviceSettings().getDeviceID());
    
                    DeleteDeviceTask deleteDeviceTask = new DeleteDeviceTask(activity, clientCallback);
                    deleteDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteDeviceRequest);
                }
    
                @Override
                public void onFailure(Response response) {
                    // A refresh failure ends the chain, so no delete request is sent.
                    clientCallback.onFailure(response);
                }
            }, activity);
        } else {
            DeleteDevice deleteDeviceRequest = new DeleteDevice(GoSignPreferences.getDeviceSettings().getDeviceID());
            DeleteDeviceTask deleteDeviceTask = new DeleteDeviceTask(activity, clientCallback);
            deleteDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteDeviceRequest);
        }
    }

    /**
     * Variant without a callback and without the token-expiry check; DeleteDeviceTask gets only
     * the activity.
     */
    public void deRegisterDevice(Activity activity) {
        DeleteDevice deleteDeviceRequest = new DeleteDevice(GoSignPreferences.getDeviceSettings().getDeviceID());
        DeleteDeviceTask deleteDeviceTask = new DeleteDeviceTask(activity);
        deleteDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteDeviceRequest);
    }

    /**
     * Unlike the other operations, this uses execute(), so the task runs on AsyncTask's default
     * serial executor, queued behind other execute() tasks, and not on the thread pool.
     */
    public void verifyAuthOtp(Activity activity, List<OTPVerifyInfo> verifyInfos, OnSessionListener onSessionListener) {
        VerifyOTP verifyOTP = new VerifyOTP(verifyInfos);

        VerifyOtpTask verifyOtpTask = new VerifyOtpTask(activity, onSessionListener);
        verifyOtpTask.execute(verifyOTP);
    }

    /**
     * Accepts any string Color.parseColor understands, such as "#FF0000" or "red". Invalid strings
     * are stored unchanged and only fall back when read. Writing through this still sets the
     * shared static field.
     */
    public void setLevelOneColor(String strLevelOneColor) {
        this.levelOneColor = strLevelOneColor;
    }

    public void setLevelTwoColor(String strLevelTwoColor) {
        this.levelTwoColor = strLevelTwoColor;
    }

    public void setLevelFiveColor(String strLevelFiveColor) {
        this.levelFiveColor = strLevelFiveColor;
    }

    public void setLevelThreeColor(String strLevelThreeColor) {
        this.levelThreeColor = strLevelThreeColor;
    }

    public void setLevelFourColor(String strLevelFourColor) {
        this.levelFourColor = strLevelFourColor;
    }

    public void setLevelSixColor(String strLevelSixColor) {
        this.levelSixColor = strLevelSixColor;
    }

    public void setLevelSevenColor(String strLevelSevenColor) {
        this.levelSevenColor = strLevelSevenColor;
    }

    public void setLevelEightColor(String strLevelEightColor) {
        this.levelEightColor = strLevelEightColor;
    }

    public void setLevelNineColor(String strLevelNineColor) {
        this.levelNineColor = strLevelNineColor;
    }

    public void setLevelTenColor(String strLevelTenColor) {
        this.levelTenColor = strLevelTenColor;
    }

    public void setLevelElevenColor(String strLevelElevenColor) {
        this.levelElevenColor = strLevelElevenColor;
    }

    public void setLevelTwelveColor(String strLevelTwelveColor) {
        this.levelTwelveColor = strLevelTwelveColor;
    }

    public void setLevelThirteenColor(String strLevelThirteenColor) {
        this.levelThirteenColor = strLevelThirteenColor;
    }


    /**
     * Starts from the gs_level_one resource color and replaces it only when the override parses.
     * The parse exception is swallowed, so "#GG0000" yields the resource color. Needs
     * GoSignSDK.getContext() for the resource lookup. Every level getter below follows this
     * pattern with its own resource.
     */
    public static int getLevelOneColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_one);
        try {
            if (levelOneColor != null && !levelOneColor.isEmpty())
                Result = Color.parseColor(levelOneColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelTwoColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_two);
        try {
            if (levelTwoColor != null && !levelTwoColor.isEmpty())
                Result = Color.parseColor(levelTwoColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelThreeColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_three);
        try {
            if (levelThreeColor != null && !levelThreeColor.isEmpty())
                Result = Color.parseColor(levelThreeColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelFourColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_four);
        try {
            if (levelFourColor != null && !levelFourColor.isEmpty())
                Result = Color.parseColor(levelFourColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelFiveColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_five);
        try {
            if (levelFiveColor != null && !levelFiveColor.isEmpty())
                Result = Color.parseColor(levelFiveColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelSixColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_six);
        try {
            if (levelSixColor != null && !levelSixColor.isEmpty())
                Result = Color.parseColor(levelSixColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelSevenColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_seven);
        try {
            if (levelSevenColor != null && !levelSevenColor.isEmpty())
                Result = Color.parseColor(levelSevenColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelEightColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_eight);
        try {
            if (levelEightColor != null && !levelEightColor.isEmpty())
                Result = Color.parseColor(levelEightColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelNineColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_nine);
        try {
            if (levelNineColor != null && !levelNineColor.isEmpty())
                Result = Color.parseColor(levelNineColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelTenColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_ten);
        try {
            if (levelTenColor != null && !levelTenColor.isEmpty())
                Result = Color.parseColor(levelTenColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelElevenColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_eleven);
        try {
            if (levelElevenColor != null && !levelElevenColor.isEmpty())
                Result = Color.parseColor(levelElevenColor);
        } catch (Exception e) {

        }
        return Result;
    }

    public static int getLevelTwelveColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_twelve);
        try {
            if (levelTwelveColor != null && !levelTwelveColor.isEmpty())
                Result = Color.parseColor(levelTwelveColor);
        } catch (Exception e) {

        }
        return Result;
    }

    /**
     * Same fallback as the other level getters: the gs_level_thirteen resource unless
     * levelThirteenColor parses.
     */
    public static int getLevelThirteenColor() {
        int Result = ContextCompat.getColor(GoSignSDK.getContext(), R.color.gs_level_thirteen);
        try {
            if (levelThirteenColor != null && !levelThirteenColor.isEmpty())
                Result = Color.parseColor(levelThirteenColor);
        } catch (Exception e) {

        }
        return Result;
    }

    /**
     * Only stored here; it reaches preferences at the next initSDK, that is on the next
     * openPendingAuthorization.
     */
    public void setLanguage(String language){
        this.language = language;
    }
    /**
     * Ignores the language field and maps the device's default locale language to a
     * language-region tag. For example, device language "fr" gives "fr-FR", and an unlisted one
     * such as "it" gives null. The map is rebuilt on every call.
     */
    public String getLanguage(){
        HashMap<String,String> languages;
        languages = new HashMap<>();
        languages.put("ar", "ar-AE");
        languages.put("de", "de-DE");
        languages.put("el", "el-GR");
        languages.put("en", "en-US");
        languages.put("es", "es-ES");
        languages.put("fr", "fr-FR");
        languages.put("hi", "hi-IN");
        languages.put("id", "id-ID");
        languages.put("ja", "ja-JP");
        languages.put("lv", "lv-LV");
        languages.put("nb", "nb-NO");
        languages.put("nl", "nl-NL");
        languages.put("pt", "pt-Pt");
        languages.put("ro", "ro-RO");
        languages.put("ru", "ru-RU");
        languages.put("sr", "sr-CR");
        languages.put("th", "th-TH");
        languages.put("tr", "tr-TR");
        languages.put("vi", "vi-VN");
        languages.put("zh", "zh-CN");

        return languages.get(Locale.getDefault().getLanguage());
    }

    /**
     * Clears all stored preferences, then asks KeypairManager to delete the key. A deletion
     * failure is only printed, so the preferences stay cleared.
     */
    public void deleteLocalData(){
        GoSignPreferences.clear();
        try {
            KeypairManager.getInstance().deleteKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeviceRegistrationListener getDeviceRegistrationListener() {
        return deviceRegistrationListener;
    }

    public void setDeviceRegistrationListener(DeviceRegistrationListener deviceRegistrationListener) {
        this.deviceRegistrationListener = deviceRegistrationListener;
    }
    //region DeviceRegistrationListener
    public interface DeviceRegistrationListener{
        /**
         * Called with the activity involved, so the host app can continue from that screen after
         * device registration succeeds or fails.
         */
        public void deviceRegistrationSucceeded(Activity activity);
        public void deviceRegistrationFailed(Activity activity,Response response);
    }
    //endregion
}
