package com.ixreria.extensions

import android.app.Activity
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.ixreria.R
import com.ixreria.utils.Toast

/**
 * Hides the keyboard when a touch lands outside the text fields: every view of this tree except
 * the EditTexts gets a touch listener. Containers also drop the focus of the field being edited;
 * other views only close the keyboard. The listeners never consume the touch.
 */
fun View.setupUI(activity: Activity) {
    if (this is ViewGroup) {
        setOnTouchListener(HideKeyboardClearFocusTouchListener(activity))
        for (i in 0 until childCount) {
            getChildAt(i).setupUI(activity)
        }
    } else if (this !is EditText) {
        setOnTouchListener(HideKeyboardTouchListener(activity))
    }
}

/** Touch on a container of setupUI. */
fun onTouchContainer(activity: Activity, view: View, event: MotionEvent) {
    val focused = activity.currentFocus
    hideKeyboard(activity)
    if (focused is EditText) focused.clearFocus()
}

/** Touch on a non-text view of setupUI. */
fun onTouchView(activity: Activity, view: View, event: MotionEvent) {
    hideKeyboard(activity)
}

private fun hideKeyboard(activity: Activity) {
    val focused = activity.currentFocus ?: return
    val inputMethodManager =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
}

fun Context.toast(message: String?) {
    Toast.showToastShort(this, message)
}

/**
 * True when the phone has a fingerprint sensor with at least one enrolled finger.
 */
fun Context.isFingerprintExists(): Boolean {
    val fingerprintManager = getSystemService(FingerprintManager::class.java) ?: return false
    return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
}

/**
 * Shows [text] with its first occurrence of [textSpan] clickable, underlined when [isUnderline],
 * in [color] when given (else the link colour of the theme).
 */
fun TextView.spanText(
    text: String,
    textSpan: String,
    isUnderline: Boolean,
    color: Int? = null,
    onSpanClicked: () -> Unit
) {
    val spannable = SpannableString(text)
    val start = text.indexOf(textSpan)
    if (start >= 0) {
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onSpanClicked()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = isUnderline
                color?.let { ds.color = it }
            }
        }, start, start + textSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * The password rule: at least 8 characters with an upper-case letter, a lower-case letter, a digit
 * and a special character. A password that breaks it shows the rule as a toast.
 */
fun String.passwordValid(context: Context): Boolean {
    val valid = length >= 8 && any { it.isUpperCase() } && any { it.isLowerCase() } &&
            any { it.isDigit() } && any { !it.isLetterOrDigit() && !it.isWhitespace() }
    if (!valid) Toast.showToastShort(context, context.getString(R.string.ca_password_invalid))
    return valid
}

/**
 * Masks the name part of an email, keeping its first two characters: "nguyenvana@mail.vn"
 * gives "ng********@mail.vn".
 */
fun hiddenEmail(email: String): String {
    val at = email.indexOf('@')
    if (at < 0) return email
    val keep = minOf(2, at)
    return email.substring(0, keep) + "*".repeat(at - keep) + email.substring(at)
}

/**
 * Masks all but the last three digits: "0912345678" gives "*******678".
 */
fun hiddenPhoneNumber(phoneNumber: String): String {
    val keep = minOf(3, phoneNumber.length)
    return "*".repeat(phoneNumber.length - keep) + phoneNumber.takeLast(keep)
}
