/*
 * Drives the login screen: it wipes the shared user data, stores a device UUID, asks the view
 * model for app parameters and prefills a remembered username. The login button is enabled only
 * while both fields hold text, and a click passes the credentials to LoginViewModel.login. On
 * error code "00" the credentials and token go into GlobalValue.userData, the remember-me choice
 * is saved, and checkChangePassword decides whether an OTP password change must come before
 * MainActivity; any other code shows its description in a dialog.
 */
package com.ixreria.activity.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixreria.R
import com.ixreria.activity.BaseActivity
import com.ixreria.activity.main.MainActivity
import com.ixreria.activity.password.ChangePasswordWithOtpActivity
import com.ixreria.activity.password.ForgotPasswordActivity
import com.ixreria.databinding.CaActivityLoginBinding
import com.ixreria.dialog.DialogQuestion
import com.ixreria.extensions.spanText
import com.ixreria.utils.Constants
import com.ixreria.utils.DeviceUuidFactory
import com.ixreria.utils.PreferencesUtils
import com.ixreria.viewmodel.GlobalValue
import com.ixreria.viewmodel.LoginViewModel
import com.ixreria.viewmodel.base.BaseViewModel

class LoginActivity : BaseActivity<CaActivityLoginBinding>(), View.OnClickListener {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    val loginViewModel by lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun initView() {
        // Wipes whatever the shared user data held, so a previous session's token and flags are
        // not carried into this screen.
        GlobalValue.clearUserData()
        binding.tvForgotPassword.spanText(
            getString(R.string.ca_forgot_password),
            getString(R.string.ca_forgot_password),
            true
        ) {
            if (!duplicateClick()) {
                val intent = Intent(this, ForgotPasswordActivity::class.java)
                // A negative request code makes this act like startActivity, so no result is
                // delivered back here.
                startActivityForResult(intent, -1, null)
            }
        }
    }

    override fun initData() {
        GlobalValue.userData.deviceIdMySign =
            DeviceUuidFactory(this).deviceUuid.toString()

        loginViewModel.getAppParams()

        // The empty-string default means nothing is remembered; a non-empty value fills the
        // username and re-ticks the box, so the next successful login keeps it saved.
        val accSave = PreferencesUtils.getString(Constants.Preferences.SAVE_ACCOUNT, "")
        if (!TextUtils.isEmpty(accSave)) {
            binding.edtUsername.setText(accSave)
            binding.cbSaveAccount.isChecked = true
        }
    }

    override fun initListener() {
        binding.edtUsername.setOnTextChangeListener {
            validateEnableBtnLogin()
        }

        binding.edtPassword.setOnTextChangeListener {
            validateEnableBtnLogin()
        }

        binding.btnLogin.setOnClickListener(this::onClick)
    }

    override fun onClick(view: View?) {
        if (duplicateClick()) return

        when (view?.id) {
            R.id.btn_login -> {
                loginViewModel.login(
                    binding.edtUsername.text, binding.edtPassword.text
                ) {
                    // Only "00" counts as success; every other code, including a missing one,
                    // falls to the error dialog.
                    if (it.errorCode == "00") {
                        GlobalValue.userData.apply {
                            userName = binding.edtUsername.text
                            password = binding.edtPassword.text
                            tokenId = it.tokenId ?: ""
                            authChanged = it.authChanged
                        }
                        // Writing an empty string when the box is unticked erases any remembered
                        // username, which initData's isEmpty check then treats as none.
                        PreferencesUtils.putString(
                            Constants.Preferences.SAVE_ACCOUNT,
                            if (binding.cbSaveAccount.isChecked) binding.edtUsername.text else ""
                        )
                        checkChangePassword()
                    } else {
                        DialogQuestion.ExtendBuilder(this)
                            .setTitle(getString(R.string.ca_error))
                            .setMessage(it.description)
                            .onSetPositiveButton(getString(R.string.ca_txt_ok)) { dialog, _ ->
                                dialog.dismiss()
                            }.build().show(
                                supportFragmentManager, DialogQuestion::class.java.name
                            )
                    }
                }
            }
        }
    }

    fun checkChangePassword() {
        // An authChanged of 0 forces the OTP password change first; its callback opens main only
        // when it reports true, so a false result leaves the user on this screen.
        if (GlobalValue.userData.authChanged == 0) {
            ChangePasswordWithOtpActivity.start(this, true) {
                if (it) {
                    openMain()
                }
            }
        } else {
            openMain()
        }
    }

    fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivityForResult(intent, -1, null)
        // Finishing removes login from the back stack, so Back from main does not return here.
        finish()
    }

    fun validateEnableBtnLogin() {
        // Example: username "a" with an empty password keeps the button disabled; typing one
        // password character switches it to primary.
        if (!TextUtils.isEmpty(binding.edtUsername.text) && !TextUtils.isEmpty(binding.edtPassword.text)) {
            binding.btnLogin.stagePrimary()
        } else {
            binding.btnLogin.stageDisable()
        }
    }

    override fun getViewBinding(): CaActivityLoginBinding {
        return CaActivityLoginBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Hands BaseActivity the same lazily created LoginViewModel that the click handler uses.
     */
    override fun getViewModel(): BaseViewModel {
        return loginViewModel
    }
}
