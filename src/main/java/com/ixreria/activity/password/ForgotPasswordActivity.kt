/*
 * Runs the first step of password recovery: the user types an account name and confirms to request
 * a reset code for it through PasswordViewModel. The confirm button is enabled only while the
 * field is non-empty. On a successful request it shows a toast and opens SetPasswordActivity with
 * the same name. This screen closes itself only when that screen reports success.
 */
package com.ixreria.activity.password

import android.text.TextUtils
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import com.ixreria.R
import com.ixreria.activity.BaseActivity
import com.ixreria.databinding.CaActivityForgotPasswordBinding
import com.ixreria.extensions.toast
import com.ixreria.viewmodel.PasswordViewModel
import com.ixreria.viewmodel.base.BaseViewModel

class ForgotPasswordActivity : BaseActivity<CaActivityForgotPasswordBinding>() {

    val passwordViewModel by lazy {
        ViewModelProvider(this)[PasswordViewModel::class.java]
    }

    override fun initView() {
        window.setStatusBarColor(resources.getColor(R.color.color_f8f9fd))
    }

    override fun initData() {

    }

    override fun initListener() {
        // Any non-empty text enables the confirm button, and clearing the field disables it again.
        binding.edtAccount.setOnTextChangeListener {
            when {
                !TextUtils.isEmpty(it) -> {
                    binding.btnConfirm.stagePrimary()
                }

                else -> {
                    binding.btnConfirm.stageDisable()
                }
            }
        }

        binding.btnConfirm.setOnClickListener {
            if (duplicateClick()) {
                return@setOnClickListener
            }
            // The name is read once here, and that same value goes to both the request and the
            // next screen.
            val userName = binding.edtAccount.text
            passwordViewModel.forgotPassword(userName) {
                if (it){
                    toast(getString(R.string.ca_resend_otp_success))
                    // This screen stays behind the set-password screen and finishes only when that
                    // screen returns RESULT_OK, so backing out of it lands here again.
                    SetPasswordActivity.start(this@ForgotPasswordActivity, userName){
                        if (it){
                            finish()
                        }
                    }
                }
            }
        }

        binding.ivBack.setOnClickListener {
            if (duplicateClick()) {
                return@setOnClickListener
            }
            finish()
        }
    }

    override fun getViewBinding(): CaActivityForgotPasswordBinding = CaActivityForgotPasswordBinding.inflate(LayoutInflater.from(this))

    override fun getViewModel(): BaseViewModel = passwordViewModel
}
