/*
 * Runs the second step of password recovery for the user name passed in by start(). A 60-second
 * countdown shows on the resend label; when it ends, the label becomes a link that requests a new
 * code and restarts the countdown. Confirm is enabled only while the code and both password fields
 * are non-empty. On tap it checks the password format and that the two entries match, then calls
 * setPassword. On success it returns RESULT_OK, which start() turns into true for the caller.
 */
package com.ixreria.activity.password

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.ixreria.R
import com.ixreria.activity.BaseActivity
import com.ixreria.databinding.CaActivitySetPasswordBinding
import com.ixreria.extensions.passwordValid
import com.ixreria.extensions.spanText
import com.ixreria.extensions.toast
import com.ixreria.utils.Toast
import com.ixreria.viewmodel.PasswordViewModel
import com.ixreria.viewmodel.base.BaseViewModel
import com.ixreria.widget.CustomEditText

class SetPasswordActivity : BaseActivity<CaActivitySetPasswordBinding>() {
    /**
     * Only one timer is kept here; it is replaced on each restart and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    val passwordViewModel by lazy {
        ViewModelProvider(this)[PasswordViewModel::class.java]
    }

    val userName by lazy {
        // Falls back to an empty string when the extra is absent.
        intent.getStringExtra("user name") ?: ""
    }

    companion object {
        /**
         * The extra key must match the one read in userName. The callback gets true only for
         * RESULT_OK, so leaving through the back arrow reports false.
         */
        fun start(activity: BaseActivity<*>, userName: String, result: (Boolean) -> Unit) {
            val intent = Intent(activity, SetPasswordActivity::class.java)
            intent.putExtra("user name", userName)
            activity.launchActivityResult.launch(intent) {
                result.invoke(it.resultCode == Activity.RESULT_OK)
            }
        }
    }

    override fun initView() {
        window.setStatusBarColor(resources.getColor(R.color.color_f8f9fd))
    }

    override fun initData() {
        startCountdownTimer()
    }

    fun startCountdownTimer() {
        // Cancels any previous timer so two timers never update the label at once.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The label shows whole seconds left, for example 45300 ms gives 45, shown as
                // "45".
                val seconds = (millisUntilFinished / 1000) % 60
                binding.tvResendOtp.text = getString(R.string.ca_resend_otp_affter, String.format("%02d", seconds))
            }

            override fun onFinish() {
                // Resend is clickable only after the countdown ends. A successful request restarts
                // the countdown, and a failed one leaves the link in place.
                binding.tvResendOtp.spanText(getString(R.string.ca_resend_otp), getString(R.string.ca_resend_otp), true) {
                    passwordViewModel.forgotPassword(userName) {
                        if (it){
                            Toast.showToastShort(this@SetPasswordActivity,getString(R.string.ca_resend_otp_success))
                            startCountdownTimer()
                        }
                    }
                }
            }
        }.start()
    }

    fun validatePassword(): Boolean {
        val password = binding.edtNewPassword.text
        // The format check runs first, and the match check is reached only for passwords that pass
        // it.
        if (!password.passwordValid(this)) {
            return false
        }

        if (binding.edtNewPassword.text != binding.edtRePassword.text) {
            Toast.showToastShort(this, getString(R.string.ca_password_not_match))
            return false
        }
        return true
    }

    override fun initListener() {
        binding.edtOtp.setListenerValidateBtn()
        binding.edtNewPassword.setListenerValidateBtn()
        binding.edtRePassword.setListenerValidateBtn()

        binding.btnConfirm.setOnClickListener {
            if (duplicateClick()) {
                return@setOnClickListener
            }

            if (validatePassword()) {
                // The result is set before finish() so the caller's callback sees success and can
                // close the previous screen.
                passwordViewModel.setPassword(userName, binding.edtNewPassword.text, binding.edtOtp.text) {
                    setResult(RESULT_OK)
                    finish()
                    toast(getString(R.string.ca_change_password_success))
                }
            }
        }

        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    /**
     * A change in any of the three fields re-checks all three.
     */
    fun CustomEditText.setListenerValidateBtn() {
        this.setOnTextChangeListener {
            validateEnableBtnLogin()
        }
    }

    fun validateEnableBtnLogin() {
        // This checks only that the fields are non-empty; the password contents are checked later,
        // when confirm is tapped.
        if (!TextUtils.isEmpty(binding.edtOtp.text) && !TextUtils.isEmpty(binding.edtNewPassword.text) && !TextUtils.isEmpty(
                binding.edtRePassword.text
            )
        ) {
            binding.btnConfirm.stagePrimary()
        } else {
            binding.btnConfirm.stageDisable()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so its callbacks no longer touch the views after the activity is
        // destroyed.
        countDownTimer?.cancel()
    }

    override fun getViewBinding(): CaActivitySetPasswordBinding = CaActivitySetPasswordBinding.inflate(LayoutInflater.from(this))

    override fun getViewModel(): BaseViewModel = passwordViewModel
}
