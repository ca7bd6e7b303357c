/*
 * Process-wide singleton that sets up GoSignManager, GoSignSDK and PreferencesUtils, then tracks
 * the latest BaseActivity. MySignApp.onCreate calls init once. currentActivity only changes after
 * init registers these lifecycle callbacks, and activities of other types are ignored.
 */
package com.ixreria

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fenmevex.sdk.GoSignSDK
import com.fenmevex.sdk.managers.GoSignManager
import com.ixreria.activity.BaseActivity
import com.ixreria.utils.PreferencesUtils

class MySignManager: Application.ActivityLifecycleCallbacks {
    var currentActivity: BaseActivity<*>? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MySignManager? = null

        /**
         * Creates the instance on the first call; every later call returns that same object.
         */
        fun instance(): MySignManager {
            if (instance == null) {
                instance = MySignManager()
            }
            return instance!!
        }
    }

    fun init(application: Application) {
        GoSignManager.getInstance().language = "vi_VN"
        GoSignSDK.setAppContext(application)
        PreferencesUtils.init(application)
        application.registerActivityLifecycleCallbacks(this)
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is BaseActivity<*>) {
            currentActivity = activity
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Resume also sets it, so going back to an older activity makes that activity current
        // again.
        if (activity is BaseActivity<*>) {
            currentActivity = activity
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Identity check, so destroying an activity that was already replaced leaves the newer one
        // tracked.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
}
