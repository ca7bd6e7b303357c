/*
 * Persists the SDK's settings, credentials and cached server responses in one private
 * SharedPreferences file, named by the app-name string resource and opened through the SDK
 * context, so that context must be set before any call. Tokens, expiry, the remember-me flag and
 * device settings are keyed by the stored user ID, so saveUserID decides which user's entries the
 * per-user getters and setters touch. Secrets and tokens pass through SigningManager's encryptData
 * on save and decryptData on read, both given the same resource string. Device settings and the
 * about response are stored as Gson JSON, and setLocale pushes the stored locale into the app
 * resources.
 */
package com.fenmevex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.fenmevex.sdk.apis.authentication.responses.AuthenticationResponse;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;
import com.fenmevex.sdk.apis.ras.responses.GetDeviceSettingsResponse;
import com.fenmevex.sdk.managers.SigningManager;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 *
 * Go>Sign
 * GoSignPreferences
 *
 * This class is responsible for all shared preferences needed in Go>Sign SDK
 */
public class GoSignPreferences {

    // region constants
    private static final String REMEMBER_ME_KEY = "remember_me_key";
    // endregion

    /**
     * Public getters
     */
    // region public getters
    public static String getUrl() {
        // Each method reopens the file by name instead of caching it. The platform hands back one
        // shared instance per name, so a write made through one method is visible to the next.
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        // When no URL has been saved, the built-in default is returned; saveUrl overrides it.
        String url = prefs.getString("url", "https://signing-server.example/service/ras");
        return url;
    }

    public static String getUserID() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        // Its result is appended to the per-user keys below, so those keys change whenever
        // saveUserID stores a different ID.
        String userID = prefs.getString("user_id", "");
        return userID;
    }

    public static String getClientID() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        String clientID = prefs.getString("client_id", "");
        return clientID;
    }

    public static String getClientSecret() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        String clientSecret = prefs.getString("client_secret", "");

        try {
            // Decryption uses the resource string as its first argument, matching
            // saveClientSecret. If it throws, the trace is printed and the value is returned
            // exactly as read from preferences.
            clientSecret = SigningManager.getInstance().decryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), clientSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clientSecret;
    }

    public static boolean isRemember() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        // The key is the user ID followed by "remember_me_key", so each user has a separate flag,
        // which reads false until saveRememberMe sets it.
        String key = GoSignPreferences.getUserID() + REMEMBER_ME_KEY;
        boolean isRemember = prefs.getBoolean(key, false);
        return isRemember;
    }

    public static String getUserAccessToken() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);

        String userIdAppend = getUserID();
        // Keyed per user: for user ID "u1" this reads "access_tokenu1", the same key saveTokenData
        // writes.
        String accessToken = prefs.getString("access_token" + userIdAppend, "");

        try {
            accessToken = SigningManager.getInstance().decryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accessToken;
    }

    public static String getClientAccessToken() {
        SharedPreferences settings = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);

        String userIdAppend = getUserID();
        // Written by saveClientAccessToken under the same per-user suffix, and decrypted the same
        // way as the user token.
        String clientAccessToken = settings.getString("client_access_token" + userIdAppend, "");

        try {
            clientAccessToken = SigningManager.getInstance().decryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), clientAccessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clientAccessToken;
    }

    public static String getRefreshToken() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        String userIdAppend = getUserID();
        // Read from the key saveTokenData writes in the same commit as the access token and
        // expiry.
        String refreshToken = prefs.getString("refresh_token" + userIdAppend, "");

        try {
            refreshToken = SigningManager.getInstance().decryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), refreshToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return refreshToken;
    }

    public static Long getUserAccessTokenExpiry() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);

        String userIdAppend = getUserID();
        // Returns epoch milliseconds as written by saveTokenData, or 0 when nothing is stored for
        // this user, which any comparison against the current time treats as already past.
        return prefs.getLong("expiry" + userIdAppend, 0);
    }
    // endregion

    /**
     * Public setters
     */
    // region public setters
    public static void saveUserID(String userID) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Changing the ID switches which token, expiry, remember-me and device-settings entries
        // later calls read and write. Entries saved for an earlier ID stay under their old keys.
        editor.putString("user_id", userID);
        editor.commit();
    }

    public static void saveClientID(String clientID) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("client_id", clientID);
        editor.commit();
    }

    public static void saveClientSecret(String clientSecret) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // Encrypted with the same resource string that getClientSecret decrypts with, so both
            // sides must keep passing one argument.
            clientSecret = SigningManager.getInstance().encryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), clientSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.putString("client_secret", clientSecret);
        editor.commit();
    }

    public static void saveUrl(String url) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("url", url);
        editor.commit();
    }

    public static void saveRememberMe(boolean isRemember) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Uses the user ID current at call time, so this must run after saveUserID for the flag to
        // land on the right user.
        String key = GoSignPreferences.getUserID() + REMEMBER_ME_KEY;
        editor.putBoolean(key, isRemember);
        editor.commit();
    }

    public static void saveTokenData(AuthenticationResponse authenticationResponse) {
        // take 80% of the expiry time
        Date expiryDate = new Date();
        // expiresIn is parsed as a whole number of seconds; for "3600" this keeps 2880 seconds. A
        // null or non-numeric value throws here, before any preference is written.
        long trimmedTime = (long) (Long.parseLong(authenticationResponse.getExpiresIn()) * 0.8);
        // Converts to milliseconds and adds the result to now, so "3600" yields an expiry
        // 2,880,000 ms after the current time.
        expiryDate.setTime(expiryDate.getTime() + (1000L * trimmedTime));

        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // The tokens are replaced inside the passed response object itself, so after this call
            // the caller's instance holds the encrypted strings.
            authenticationResponse.setAccessToken(SigningManager.getInstance().encryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), authenticationResponse.getAccessToken()));
            authenticationResponse.setRefreshToken(SigningManager.getInstance().encryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), authenticationResponse.getRefreshToken()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All three values share one user suffix and one commit, so the getters above read them
        // back as a set.
        String userIdAppend = getUserID();
        editor.putString("access_token" + userIdAppend, authenticationResponse.getAccessToken());
        editor.putLong("expiry" + userIdAppend, expiryDate.getTime());
        editor.putString("refresh_token" + userIdAppend, authenticationResponse.getRefreshToken());
        editor.commit();
    }

    public static void saveClientAccessToken(String clientAccessToken) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            clientAccessToken = SigningManager.getInstance().encryptData(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), clientAccessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String userIdAppend = getUserID();
        // Stored per user, like the user tokens.
        editor.putString("client_access_token" + userIdAppend, clientAccessToken);

        editor.commit();
    }
    // endregion

    /**
     * Devices methods
     */
    // region devices
    // checks if the current user's device is already successfully registered
    public static boolean isDeviceAlreadyRegistered() {
        String deviceID = null;
        // Returns true only when the settings read back carry a non-empty device ID. The null
        // check covers stored JSON that Gson parses to null.
        if (getDeviceSettings() != null)
            deviceID = getDeviceSettings().getDeviceID();
        return deviceID != null && !deviceID.isEmpty();
    }

    public static void saveDeviceSettings(GetDeviceSettingsResponse settings) {
        Gson gson = new Gson();

        String json = "";
        // A null argument is stored as an empty string, which getDeviceSettings treats the same as
        // no entry; clear relies on this.
        if (settings != null)
            json = gson.toJson(settings);

        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The key is the user ID itself, so each user has one settings entry. A key passed to
        // saveString that equals a user ID would overwrite it.
        editor.putString(getUserID(), json);
        // Unlike the other setters, this writes asynchronously with apply. The in-memory value is
        // updated at once, so an immediate getDeviceSettings still sees it.
        editor.apply();
    }

    public static GetDeviceSettingsResponse getDeviceSettings() {
        GetDeviceSettingsResponse settings = new GetDeviceSettingsResponse();

        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        String json = prefs.getString(getUserID(), null);

        // Missing or empty JSON leaves the default-constructed object, so in that case callers get
        // a non-null result rather than null.
        if (json != null && json.isEmpty() == false) {
            Gson gson = new Gson();
            settings = gson.fromJson(json, GetDeviceSettingsResponse.class);
        }

        return settings;
    }
    // endregion

    /**
     * Utility methods
     */
    // region utils
    public static void showAllPreferences() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        Map<String, ?> entries = prefs.getAll();

        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            // Logs each entry of the file at error level under one tag, formatted as key, colon,
            // value.
            Log.e("Go>Sign ->", entry.getKey() + ": " + entry.getValue().toString());
        }
    }

    public static void clear() {
        // Resets only the current user's remember-me flag and device settings. User ID, tokens,
        // URL, client credentials and language stay stored.
        saveRememberMe(false);
        saveDeviceSettings(null);
    }
    // endregion

    /**
     * Language preferences
     */
    // region language
    public static Locale getLocale() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        String locale = prefs.getString("language-local", "en_us");

        // The whole stored string becomes the language part, so the default "en_us" gives a Locale
        // whose toString is "en_us", with no separate country.
        return new Locale(locale);
    }

    public static String getLanguage() {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        // Holds either what setLanguage saved or the hyphenated form setLocale writes, and falls
        // back to the underscore default.
        String lang = prefs.getString("language", "en_us");
        return lang;
    }

    public static void setLanguage(String lang) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("language", lang);
        editor.commit();
    }

    public static void setLocale() {
        Resources res = GoSignSDK.getContext().getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        // The comparison below ignores case because a single-string Locale lowercases its text. A
        // configuration of "en_US" therefore matches a stored "en_us", and nothing is changed or
        // written.
        Locale locale = getLocale();

        // The stored locale is applied, and preferences written, only when the configuration locale
        // differs from it.
        if (conf.locale.toString().equalsIgnoreCase(locale.toString()) == false) {
            conf.setLocale(locale);
            res.updateConfiguration(conf, null);

            SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Both stored values come from the configuration locale, now the stored one. "language"
            // uses hyphens, for example "en_US" becomes "en-US".
            editor.putString("language-local", conf.locale.toString());
            editor.putString("language", conf.locale.toString().replace("_","-"));
            editor.commit();

        }
    }
    // endregion

    /**
     * About response
     */
    // region about
    public static void saveAbout(AboutResponse aboutResponse) {
        Gson gson = new Gson();

        String json = "";
        // A null response is saved as an empty string, which getAbout turns back into null.
        if (aboutResponse != null)
            json = gson.toJson(aboutResponse);

        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("server_about", json);
        editor.commit();
    }

    public static AboutResponse getAbout() {
        Gson gson = new Gson();

        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        // With the empty default, a value that was never saved also yields null below.
        String serverVersionResponse = prefs.getString("server_about", "");

        AboutResponse aboutResponse = null;
        if (serverVersionResponse != null && serverVersionResponse.isEmpty() == false) {
            aboutResponse = gson.fromJson(serverVersionResponse, AboutResponse.class);
        }

        return aboutResponse;
    }
    // endregion

    /**
    *
    * get and save string
    */
    public static String getSavedString(String key, String defaultValue) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        // Reads any key in the shared file, including the keys the typed getters use, so callers'
        // keys must not clash with them.
        return prefs.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        SharedPreferences prefs = GoSignSDK.getContext().getSharedPreferences(GoSignSDK.getContext().getResources().getString(R.string.GOSIGN_APP_NAME), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Written synchronously with commit, like most setters here.
        editor.putString(key, value);
        editor.commit();
    }
}
