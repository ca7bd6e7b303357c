package com.ixreria.utils

import android.content.Context
import android.text.TextUtils

object Toast {
    const val TIME_SHOW = 2500

    /**
     * Show Toast Message
     *
     * @param context  Context
     * @param stringResourceId resource id of the message
     */
    fun showToast(context: Context?, stringResourceId: Int) {
        // A null context is ignored silently.
        if (null == context) return
        // getText keeps any styling in the string resource.
        val description = context.getText(stringResourceId)
        android.widget.Toast.makeText(context, description, android.widget.Toast.LENGTH_LONG)
            .show()
    }

    /**
     * Show Toast Message
     *
     * @param context  Context
     * @param message message text
     */
    fun showToast(context: Context?, message: String?) {
        // A null or empty message shows nothing, while the resource-id overloads always show the
        // resource text.
        if (null == context || TextUtils.isEmpty(message)) return
        android.widget.Toast.makeText(
            context,
            message,
            android.widget.Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Show Toast Message
     *
     * @param context  Context
     * @param message message text
     */
    fun showToastShort(context: Context?, message: String?) {
        // Same rules as showToast, but with the short duration.
        if (null == context || TextUtils.isEmpty(message)) return
        android.widget.Toast.makeText(
            context,
            message,
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Show Toast Message
     *
     * @param context  Context
     * @param stringResourceId resource id of the message
     */
    fun showToastShort(context: Context?, stringResourceId: Int) {
        if (null == context) return
        val description = context.getText(stringResourceId)
        android.widget.Toast.makeText(context, description, android.widget.Toast.LENGTH_SHORT)
            .show()
    }

}
