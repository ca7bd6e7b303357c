/*
 * Screen that changes the user's password, in first-login mode also with a one-time code. Callers
 * open it through start, which reports to them whether it ended with RESULT_OK. The boolean extra
 * set in start chooses the mode: first login keeps the code field and resend text, runs a
 * 60-second countdown and asks before leaving on back; otherwise those views are hidden and back
 * just finishes. Field listeners enable the confirm button, which runs local checks and then sends
 * new password, code or null, and old password to PasswordViewModel, whose success callback sets
 * the result and closes.
 */
package com.ixreria.activity.password

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import com.ixreria.R
import com.ixreria.activity.BaseActivity
import com.ixreria.databinding.CaActivityChangePasswordOtpBinding
import com.ixreria.dialog.DialogQuestion
import com.ixreria.extensions.passwordValid
import com.ixreria.extensions.spanText
import com.ixreria.extensions.toast
import com.ixreria.utils.Toast
import com.ixreria.viewmodel.PasswordViewModel
import com.ixreria.viewmodel.base.BaseViewModel
import com.ixreria.widget.CustomEditText

class ChangePasswordWithOtpActivity : BaseActivity<CaActivityChangePasswordOtpBinding>() {
    /**
     * Kept so a restart and onDestroy can cancel the running countdown.
     */
    private var countDownTimer: CountDownTimer? = null

    companion object {
        fun start(
            activity: BaseActivity<*>,
            isFirstLogin: Boolean = false,
            result: ((Boolean) -> Unit)? = null
        ) {
            val intent = Intent(activity, ChangePasswordWithOtpActivity::class.java)
            // This key must match the one read by isFirstLogin, which defaults to false when it is
            // absent.
            intent.putExtra("first login", isFirstLogin)
            activity.launchActivityResult.launch(intent) { r ->
                result?.invoke(r.resultCode == RESULT_OK)
            }
        }
    }

    val passwordViewModel: PasswordViewModel by lazy {
        ViewModelProvider(this)[PasswordViewModel::class.java]
    }

    val isFirstLogin: Boolean by lazy { intent.getBooleanExtra("first login", false) }

    override fun initView() {
        window.statusBarColor = resources.getColor(R.color.color_f8f9fd)
        if (!isFirstLogin) {
            binding.tvEnterOtp.visibility = View.INVISIBLE
            binding.edtOtp.visibility = View.GONE
            binding.tvResendOtp.visibility = View.GONE
            // With the code field gone the repeat field is the last input, so its keyboard action
            // becomes Done.
            binding.edtRePassword.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    override fun initData() {
        if (isFirstLogin) {
            startCountdownTimer()
        }
    }

    fun startCountdownTimer() {
        // Cancelling first stops an earlier countdown from still writing to tvResendOtp after a
        // resend restarts it.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, for example 45300 ms gives 45 and shows as "45", while
                // exactly 60000 ms would wrap to 0 and show "00".
                val remainingSeconds = (millisUntilFinished / 1000) % 60
                binding.tvResendOtp.text = getString(
                    R.string.ca_resend_otp_affter, String.format("%02d", remainingSeconds)
                )
            }

            override fun onFinish() {
                // Once the countdown ends the text becomes a clickable span, and a successful
                // resendOtp restarts the countdown and shows a toast.
                binding.tvResendOtp.spanText(getString(R.string.ca_resend_otp),
                    getString(R.string.ca_resend_otp),
                    true,
                    onSpanClicked = {
                        passwordViewModel.resendOtp {
                            startCountdownTimer()
                            Toast.showToastShort(
                                this@ChangePasswordWithOtpActivity,
                                getString(R.string.ca_resend_otp_success)
                            )
                        }
                    })
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun initListener() {
        setListenerValidateBtn(binding.edtRePassword)
        setListenerValidateBtn(binding.edtNewPassword)
        if (isFirstLogin)
            // The code field only gets a listener in first-login mode, since it is hidden
            // otherwise.
            setListenerValidateBtn(binding.edtOtp)
        setListenerValidateBtn(binding.edtOldPassword)
        binding.btnConfirm.setOnClickListener {
            // Taps are ignored whenever duplicateClick returns true.
            if (duplicateClick()) return@setOnClickListener
            if (validatePassword()) {
                passwordViewModel.changePasswordOtp(
                    binding.edtNewPassword.text,
                    if (isFirstLogin) binding.edtOtp.text else null,
                    binding.edtOldPassword.text
                ) {
                    // start's callback turns this code into true for the caller.
                    setResult(RESULT_OK)
                    toast(getString(R.string.ca_change_password_success))
                    finish()
                }
            }
        }
        binding.ivBack.setOnClickListener {
            if (duplicateClick()) return@setOnClickListener
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        if (isFirstLogin) {
            // In first-login mode leaving needs confirmation; Continue finishes without setting a
            // result, so start's callback gets false, while Skip only closes the dialog.
            DialogQuestion.ExtendBuilder(this)
                .setTitle(getString(R.string.ca_logout))
                .setMessage(getString(R.string.ca_logout_request_2))
                .onSetNegativeButton(getString(R.string.ca_skip)) {
                    it.dismiss()
                }.onSetPositiveButton(getString(R.string.ca_txt_continue)) { dialog, _ ->
                    finish()
                    dialog.dismiss()
                }
                .build()
                .show(supportFragmentManager, DialogQuestion::class.java.name)
        } else finish()
    }

    private fun setListenerValidateBtn(editText: CustomEditText) {
        // Each field gets the same check, which reads all fields: the button is enabled only when
        // old, new and repeat passwords are non-empty and, in first-login mode, the code is too.
        editText.onTextChangeListener = {
            if (!TextUtils.isEmpty(binding.edtRePassword.text) && !TextUtils.isEmpty(binding.edtNewPassword.text) && !TextUtils.isEmpty(
                    binding.edtOldPassword.text
                )
            ) if (isFirstLogin && TextUtils.isEmpty(binding.edtOtp.text)) binding.btnConfirm.stageDisable()
            else binding.btnConfirm.stagePrimary()
            else binding.btnConfirm.stageDisable()
        }
    }

    private fun validatePassword(): Boolean {
        // Checks run in this order and stop at the first failure, so a new password equal to the
        // old one shows the match-old toast even when the repeat also differs; passwordValid runs
        // only after both comparisons pass.
        if (binding.edtNewPassword.text == binding.edtOldPassword.text) {
            Toast.showToastShort(this, getString(R.string.ca_password_match_old))
            return false
        } else if (binding.edtNewPassword.text != binding.edtRePassword.text) {
            Toast.showToastShort(this, getString(R.string.ca_password_not_match))
            return false
        } else {
            if (!binding.edtNewPassword.text.passwordValid(this)) return false
        }
        return true
    }

    override fun getViewBinding(): CaActivityChangePasswordOtpBinding =
        CaActivityChangePasswordOtpBinding.inflate(LayoutInflater.from(this))

    /**
     * The base class gets the same lazily created PasswordViewModel this screen uses.
     */
    override fun getViewModel(): BaseViewModel = passwordViewModel
}
