/*
 * Base for ViewBinding screens. onCreate inflates and sets the binding, then runs initView,
 * initListener and initData in that order. It then starts a 24-hour inactivity logout and links
 * the view model's loading flag to a shared progress dialog. Every user interaction restarts the
 * timer, and onDestroy cancels it. Subclasses also get shared OTP, logout and biometric prompts.
 */
package com.ixreria.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.ixreria.R
import com.ixreria.activity.login.LoginActivity
import com.ixreria.dialog.DialogOtp
import com.ixreria.dialog.DialogQuestion
import com.ixreria.dialog.progress.DialogProgressUtils
import com.ixreria.extensions.isFingerprintExists
import com.ixreria.extensions.setupUI
import com.ixreria.extensions.toast
import com.ixreria.viewmodel.GlobalValue
import com.ixreria.viewmodel.base.BaseViewModel
import java.util.concurrent.Executor

abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {
    lateinit var binding: B
    /**
     * This is a field initializer, so registration happens during construction, before onCreate
     * runs.
     */
    val launchActivityResult: BetterActivityResult<Intent, ActivityResult> =
        BetterActivityResult.registerActivityForResult(this)
    private var timeLastClick: Long = 0
    private var timerLogout: CountDownTimer? = null

    /**
     * Return a view model to drive the loading dialog; null leaves the dialog unobserved.
     */
    open fun getViewModel(): BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        setContentView(binding.root)
        window.statusBarColor = Color.WHITE
        binding.root.setupUI(this)
        initView()
        initListener()
        initData()
        startTimerLogout()

        listenerLoadingViewModel()
    }

    /**
     * Rejects clicks within 300 ms of the last accepted one and does not move that mark. For
     * example, after a click accepted at 1000, a click at 1200 returns true and one at 1350
     * returns false.
     */
    fun duplicateClick(): Boolean {
        if (System.currentTimeMillis() - timeLastClick < 300) return true
        timeLastClick = System.currentTimeMillis()
        return false
    }

    abstract fun getViewBinding(): B

    abstract fun initView()

    abstract fun initListener()

    abstract fun initData()

    fun showDialogOtp(
        phoneNumber: String? = null,
        email: String? = null,
        result: (String?, String?) -> Unit
    ) {
        // Skip only dismisses the dialog. Continue passes the phone OTP and then the email OTP,
        // and either may be null.
        DialogOtp.ExtendBuilder(this)
            .setPhoneNumber(phoneNumber)
            .setEmail(email)
            .setTitle(getString(R.string.ca_user_auth))
            .setCanOnTouchOutside(false)
            .onSetNegativeButton(getString(R.string.ca_skip)) {
                it.dismiss()
            }.onSetPositiveButton(getString(R.string.ca_txt_continue)) { it, data ->
                val otpEmail = data[DialogOtp.DATA_OTP_EMAIL] as String?
                val otpPhone = data[DialogOtp.DATA_OTP_PHONE] as String?

                result(otpPhone, otpEmail)
                it.dismiss()
            }.build()
            .show(supportFragmentManager, "javaClass")
    }

    /**
     * Any touch, key or trackball event resets the logout countdown.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        startTimerLogout()
    }

    /**
     * Cancelling the timer keeps a destroyed activity from opening LoginActivity later.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogProgressUtils.hideLoading()
        timerLogout?.cancel()
    }


    fun listenerLoadingViewModel() {
        // Observed with this activity as the owner; true shows the loading dialog and false hides
        // it.
        getViewModel()?.isLoading()?.observe(this) {
            if (it) DialogProgressUtils.showLoading() else DialogProgressUtils.hideLoading()
        }
    }

    fun startTimerLogout() {
        // The login screen never schedules an automatic logout.
        if (this is LoginActivity) return
        // Only one timer stays alive however often this is called.
        timerLogout?.cancel()
        // 24 h is 86,400,000 ms, ticked every second, and the ticks do nothing.
        timerLogout = object : CountDownTimer(60 * 60 * 1000L * 24L, 1000) {
            override fun onTick(p0: Long) {

            }

            override fun onFinish() {
                try {
                    LoginActivity.start(this@BaseActivity)
                    // finishAffinity also closes the same-affinity activities below this one, so
                    // back cannot return to them.
                    finishAffinity()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        timerLogout?.start()
    }

    /**
     * On Continue it clears user data, opens LoginActivity and finishes only this activity, unlike
     * the timeout, which calls finishAffinity.
     */
    fun logout() {
        DialogQuestion.ExtendBuilder(this)
            .setTitle(getString(R.string.ca_logout))
            .setMessage(getString(R.string.ca_logout_request))
            .onSetNegativeButton(getString(R.string.ca_skip)) {
                it.dismiss()
            }.onSetPositiveButton(getString(R.string.ca_txt_continue)) { it, data ->
                GlobalValue.clearUserData()
                LoginActivity.start(this)
                this@BaseActivity.finish()
                it.dismiss()
            }.build().show(supportFragmentManager, DialogQuestion::class.java.name)
    }

    fun biometricAuth(result: (Boolean) -> Unit) {
        // When no fingerprint is available, it shows a toast and returns without calling result.
        if (this@BaseActivity.isFingerprintExists().not()) {
            this@BaseActivity.toast(getString(R.string.device_not_support_biometric))
            return
        }
        val executor: Executor = ContextCompat.getMainExecutor(this)

        // Callbacks run on the main executor, so result runs there too.
        val biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // Cancelling with the negative button is silent; other errors are shown as a
                    // toast.
                    if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) this@BaseActivity.toast(errString.toString())
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // result is only ever called with true; errors and failures give no callback.
                    result(true)
                }
            })

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.ca_confirm_bometric))
            .setNegativeButtonText(getString(R.string.ca_cancel))
            .build()

        biometricPrompt.authenticate(promptInfo)
    }
}
