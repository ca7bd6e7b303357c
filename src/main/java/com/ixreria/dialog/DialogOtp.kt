/*
 * Dialog that asks for one-time codes sent to an email address and/or a phone number, configured
 * through ExtendBuilder. initView shows the email row and the phone row only when the builder
 * carries that contact, and writes a masked form of the contact into the row's prompt. When the
 * positive button is pressed, every shown input must be non-empty; otherwise a short toast appears
 * and the click goes no further. Both input texts are then put into the shared data map under
 * DATA_OTP_EMAIL and DATA_OTP_PHONE before the base class handles the click.
 */
package com.ixreria.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.ixreria.R
import com.ixreria.databinding.CaDialogOtpBinding
import com.ixreria.dialog.base.BaseDialog
import com.ixreria.dialog.base.BuilderDialog
import com.ixreria.extensions.hiddenEmail
import com.ixreria.extensions.hiddenPhoneNumber
import com.ixreria.utils.Toast

class DialogOtp(builder: ExtendBuilder) :
    BaseDialog<CaDialogOtpBinding, DialogOtp.ExtendBuilder>(builder) {

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        // A null or empty email hides both the email input and its prompt; hiddenEmail is applied
        // only to a non-null value.
        if (TextUtils.isEmpty(builder.email)) {
            binding.edtDataEmail.visibility = View.GONE
            binding.tvContentEmail.visibility = View.GONE
        } else {
            binding.edtDataEmail.visibility = View.VISIBLE
            binding.tvContentEmail.visibility = View.VISIBLE
            binding.tvContentEmail.text = getString(
                R.string.ca_input_otp_send_email,
                builder.email?.let { hiddenEmail(it) })
        }

        // The phone row follows the same rule, masked by hiddenPhoneNumber.
        if (TextUtils.isEmpty(builder.phoneNumber)) {
            binding.edtDataPhone.visibility = View.GONE
            binding.tvContentPhone.visibility = View.GONE
        } else {
            binding.edtDataPhone.visibility = View.VISIBLE
            binding.tvContentPhone.visibility = View.VISIBLE
            binding.tvContentPhone.text = getString(
                R.string.ca_input_otp_send_phone,
                builder.phoneNumber?.let { hiddenPhoneNumber(it) })
        }
    }

    override fun initListener() {
    }

    override fun handleClickPositiveButton(data: HashMap<String, Any>) {
        // Email is checked first, so with both contacts set and both inputs empty only one toast
        // appears, and it is raised by the email check; the phone input is checked only after the
        // email input passes.
        if (!TextUtils.isEmpty(builder.email) && TextUtils.isEmpty(binding.edtDataEmail.text)) {
            Toast.showToastShort(context, getString(R.string.ca_error_otp_empty))
            return
        }

        if (!TextUtils.isEmpty(builder.phoneNumber) && TextUtils.isEmpty(binding.edtDataPhone.text)) {
            Toast.showToastShort(context, getString(R.string.ca_error_otp_empty))
            return
        }

        // Stores the input text objects as they are, without toString; a hidden row's text is
        // written too.
        data[DATA_OTP_EMAIL] = binding.edtDataEmail.text
        data[DATA_OTP_PHONE] = binding.edtDataPhone.text
        super.handleClickPositiveButton(data)
    }

    override fun getTitle(): TextView = binding.tvTitle

    override fun getPositiveButton(): AppCompatButton = binding.tvPositive

    override fun getNegativeButton(): AppCompatButton = binding.tvNegative

    override fun getViewBinding(): CaDialogOtpBinding =
        CaDialogOtpBinding.inflate(LayoutInflater.from(context))

    /**
     * Carries the email and phone number that decide which rows initView shows; a null or empty
     * value hides that row.
     */
    class ExtendBuilder(context: Context) : BuilderDialog(context) {
        var email: String? = null
        var phoneNumber: String? = null

        override fun build(): BaseDialog<*, *> {
            return DialogOtp(this)
        }

        // Chainable setters, alongside the plain property setters
        fun setEmail(email: String?): ExtendBuilder {
            this.email = email
            return this
        }

        fun setPhoneNumber(phoneNumber: String?): ExtendBuilder {
            this.phoneNumber = phoneNumber
            return this
        }
    }

    /**
     * Map keys under which handleClickPositiveButton stores the two codes; readers of the data map
     * must use these exact strings.
     */
    companion object {
        const val DATA_OTP_EMAIL = "data otp email"
        const val DATA_OTP_PHONE = "data otp phone"
    }
}
