/*
 * Routes the app at launch. A plain launch opens login after two seconds. A launch that carries an
 * action string opens login at once if no access token is stored, or the main screen for a sign
 * request. initData reads the action that initView stores, so initView must run first.
 */
package com.ixreria.activity.splash

import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import com.ixreria.activity.BaseActivity
import com.ixreria.activity.login.LoginActivity
import com.ixreria.activity.main.MainActivity
import com.ixreria.databinding.CaActivitySplashBinding
import com.ixreria.viewmodel.GlobalValue

class SplashActivity : BaseActivity<CaActivitySplashBinding>() {

    /**
     * Stays null when the launch intent has no action extra.
     */
    private var actionNotification: String? = null
    private val handler = Handler()
    override fun initView() {
        actionNotification =
            this.intent.getStringExtra(DATA_KEY_ACTION);
    }

    override fun initData() {
        if (TextUtils.isEmpty(actionNotification)) {
            // Posted to the current thread's looper and run after 2000 ms.
            handler.postDelayed({
                LoginActivity.start(this)
                finish()
            }, 2000)
        } else {
            // A null or empty token sends a notification launch to login with no delay.
            if (TextUtils.isEmpty(GlobalValue.userData.accessToken)) {
                LoginActivity.start(this)
                finish()
                return
            }
            else{
                // Any other non-empty action opens nothing, and the splash just closes.
                if (actionNotification.equals(ACTION_REQUEST_SIGN)) {
                    val intent = Intent(this, MainActivity::class.java)
                    // A negative request code means no result is delivered back.
                    startActivityForResult(intent, -1, null)
                }
                finish()
            }
        }
    }

    override fun initListener() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash before the delay ends cancels the move to login.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getViewBinding(): CaActivitySplashBinding =
        CaActivitySplashBinding.inflate(LayoutInflater.from(this))

    companion object {
        const val ACTION_REQUEST_SIGN = "action notify request sign"
        const val DATA_KEY_ACTION = "data key action"
    }


}
