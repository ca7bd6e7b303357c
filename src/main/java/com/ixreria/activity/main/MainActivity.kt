/*
 * Runs the signed-in screen. It loads the user's profile, authenticates the cloud session (through
 * an OTP dialog when the server asks for one) and then registers for push and refreshes the token.
 * It shows the register-device panel while this phone is not the registered device. Drawer taps,
 * the register button and a push broadcast all go through the one lazily created MainViewModel.
 */
package com.ixreria.activity.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import com.ixreria.R
import com.ixreria.activity.BaseActivity
import com.ixreria.activity.password.ChangePasswordWithOtpActivity
import com.ixreria.config.AuthType
import com.ixreria.config.OtpReceiver
import com.ixreria.databinding.CaActivityMainBinding
import com.ixreria.databinding.CaLayoutNavHeaderBinding
import com.ixreria.model.response.CloudAuthResponse
import com.ixreria.viewmodel.GlobalValue
import com.ixreria.viewmodel.MainViewModel
import com.ixreria.viewmodel.base.BaseViewModel

/**
 * The signed-in screen. Its MainViewModel is shared with LayoutMainSign, which takes it from this
 * activity.
 */
class MainActivity : BaseActivity<CaActivityMainBinding>() {

    companion object {
        /**
         * This is the action the receiver below listens for. From API 33 the receiver is
         * registered as not exported.
         */
        const val ACTION_NOTIFY_REQUEST = "action notify request"

        /**
         * Called by MainActivityNavigationListener for each tapped drawer item.
         */
        @JvmStatic
        fun handleNavigationItem(activity: MainActivity, item: MenuItem) {
            // The drawer closes for every item; an ID not listed below does nothing more.
            activity.binding.drawerLayout.closeDrawer(GravityCompat.START)
            when (item.itemId) {
                R.id.nav_change_password -> ChangePasswordWithOtpActivity.start(activity)
                // After deletion the register check runs again, so the register panel reappears.
                R.id.nav_delete_device -> activity.mainViewModel.deleteDevice {
                    activity.checkDeviceRegister()
                }
                R.id.nav_logout -> activity.logout()
            }
        }
    }

    /**
     * The provider is bound to this activity, so LayoutMainSign gets this same instance when it
     * asks the activity. The instance is created on first access.
     */
    val mainViewModel: MainViewModel by lazy {
        ViewModelProvider(this)[MainViewModel::class.java]
    }

    /**
     * This must be set in initView before showProfile runs; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navHeaderBinding: CaLayoutNavHeaderBinding

    /**
     * CloudCaFirebaseService sends the broadcast for every push; the request view reloads while
     * this phone is the registered device.
     */
    private val notifyRequestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Comparing to true treats a null value (not known yet) as not registered.
            if (mainViewModel.userRegisterLiveData.value == true) {
                binding.mainLayout.layoutMainRequest.getRequestSign()
            }
        }
    }

    override fun initView() {
        // Header view 0 is the navigation header, so its fields can be bound here.
        navHeaderBinding = CaLayoutNavHeaderBinding.bind(binding.navView.getHeaderView(0))
        binding.tvVersion.text = getString(
            R.string.ca_version, packageManager.getPackageInfo(packageName, 0).versionName
        )
    }

    override fun initListener() {
        binding.mainLayout.ivMenu.setOnClickListener {
            binding.drawerLayout.openDrawer(GravityCompat.START)
        }
        binding.navView.setNavigationItemSelectedListener(MainActivityNavigationListener(this))
        binding.mainLayout.tvRegisterDevice.setOnClickListener {
            // The tap is ignored when duplicateClick reports a repeat.
            if (duplicateClick()) return@setOnClickListener
            mainViewModel.registerDevice(this) {
                // A null result stores an empty alias and certificate before the panel is
                // refreshed.
                GlobalValue.userData.alias = it?.alias ?: ""
                GlobalValue.userData.certificate = it?.cert ?: ""
                checkDeviceRegister()
            }
        }
        val filter = IntentFilter(ACTION_NOTIFY_REQUEST)
        // The flag overload of registerReceiver takes RECEIVER_NOT_EXPORTED from API 33
        // (TIRAMISU). Older versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notifyRequestReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(notifyRequestReceiver, filter)
        }
    }

    override fun initData() {
        // The header's code field shows the userName.
        mainViewModel.getUserProfile {
            showProfile(it?.userName, it?.email, it?.phoneNumber)
        }
        // With OTP the session needs the codes sent to the user's email and phone first.
        mainViewModel.cloudAuthUser { otp ->
            if (otp?.authType == AuthType.OTP.title) {
                // The dialog is given the phone number and email the codes went to; either one is
                // null when no matching otp_info entry exists.
                showDialogOtp(
                    sentTo(otp, OtpReceiver.SMS_OTP), sentTo(otp, OtpReceiver.EMAIL_OTP)
                ) { otpPhone, otpEmail ->
                    mainViewModel.verifyOtpAuth(otpPhone, otpEmail) {
                        onAuthenticated()
                    }
                }
            } else {
                // Any other auth type, or a null reply, goes straight on.
                onAuthenticated()
            }
        }
    }

    /**
     * Returns the first otp_info entry whose otp_type equals the receiver's title. It gives null
     * when the list is null or has no match.
     */
    private fun sentTo(otp: CloudAuthResponse.OTP, receiver: OtpReceiver): String? =
        otp.otpInfo?.firstOrNull { it.otpType == receiver.title }?.sentTo

    /**
     * The CA profile arrives after the first one and overwrites the header, showing mobileNumber
     * instead of phoneNumber.
     */
    private fun onAuthenticated() {
        checkDeviceRegister()
        mainViewModel.registerFCM()
        mainViewModel.updateToken()
        mainViewModel.getUserProfileCa {
            showProfile(it?.userName, it?.email, it?.mobileNumber)
        }
    }

    /**
     * The register panel covers the request view while this phone is not the user's registered
     * device. The result arrives on a background thread.
     */
    fun checkDeviceRegister() {
        mainViewModel.checkDeviceRegister { registered ->
            runOnUiThread {
                // The callback runs on a background thread, so the view is changed on the UI
                // thread.
                binding.mainLayout.ctrRegisterDevice.visibility =
                    if (registered) View.GONE else View.VISIBLE
            }
        }
    }

    private fun showProfile(code: String?, email: String?, phoneNumber: String?) {
        navHeaderBinding.tvCode.text = code
        navHeaderBinding.tvEmail.text = email
        navHeaderBinding.tvPhoneNumber.text = phoneNumber
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in initListener.
        unregisterReceiver(notifyRequestReceiver)
    }

    override fun getViewBinding(): CaActivityMainBinding =
        CaActivityMainBinding.inflate(LayoutInflater.from(this))

    /**
     * The base class gets the same lazy instance the screen uses.
     */
    override fun getViewModel(): BaseViewModel = mainViewModel
}
