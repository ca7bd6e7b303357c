// Stand-in for Crashlytics (a crash-reporting service, not served): a logged line goes to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.d("Crashlytics", msg);
    }
}
