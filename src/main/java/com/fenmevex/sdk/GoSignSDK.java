package com.fenmevex.sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * The SDK's Application base class. A host app extends it (or calls setAppContext) so that the
 * SDK's preferences, managers and resources reach a Context without one being passed around.
 */
public class GoSignSDK extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }
}
