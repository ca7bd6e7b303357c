package com.fenmevex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fenmevex.sdk.GoSignPreferences;
import com.fenmevex.sdk.apis.ras.global.responses.AboutResponse;

import java.util.regex.Pattern;

/**
 * Static helpers used across the SDK.
 */
public class Utils {

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    /**
     * The stored expiry is epoch milliseconds, already cut to 80% of the lifetime; 0 (nothing
     * stored) counts as expired.
     */
    public static boolean isAccessTokenExpired(Long expiry) {
        return expiry == null || System.currentTimeMillis() >= expiry;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Server version from the saved about reply as major * 10 + minor, e.g. "6.5.0" gives 65.
     * 0 when no about reply is saved or its version cannot be read.
     */
    public static int getServerVersionADSS() {
        AboutResponse about = GoSignPreferences.getAbout();
        if (about == null || about.getVersion() == null) {
            return 0;
        }
        String[] parts = about.getVersion().replaceAll("[^0-9.]", "").split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return major * 10 + minor;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A dialog's field has the focus in the dialog's own window, so the activity window is told to
     * keep the keyboard hidden when it gets the focus back.
     */
    public static void hideKeyboardForDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyBoardWithoutView(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Keeps the last three characters, e.g. "0912345678" gives "*******678".
     */
    public static String getMaskedPhoneNo(String phoneNo) {
        if (phoneNo == null || phoneNo.length() <= 3) {
            return phoneNo == null ? "" : phoneNo;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < phoneNo.length() - 3; i++) {
            masked.append('*');
        }
        return masked.append(phoneNo.substring(phoneNo.length() - 3)).toString();
    }

    /**
     * Keeps the first character of the name and the domain, e.g. "user@example.com" gives
     * "u***@example.com".
     */
    public static String getMaskedEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 1) {
            return email;
        }
        StringBuilder masked = new StringBuilder().append(email.charAt(0));
        for (int i = 1; i < at; i++) {
            masked.append('*');
        }
        return masked.append(email.substring(at)).toString();
    }

    /**
     * Tints the icon's image and background drawables with the colour.
     */
    public static void setIconColor(ImageView icon, int color, Context context) {
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Drawable background = icon.getBackground();
        if (background != null) {
            background.mutate();
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static boolean isHTML(String text) {
        return text != null && HTML_TAG.matcher(text).find();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel 7"; the model alone when it already starts with
     * the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String name = model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Log name of a task class, e.g. "GetDeviceSettingsTask" gives "Get Device Settings".
     */
    public static String classNameToRequestName(String className) {
        String name = className.endsWith("Task") ? className.substring(0, className.length() - 4) : className;
        return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2");
    }
}
