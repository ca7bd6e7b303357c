package com.ixreria.dialog.base

import android.content.Context
import java.util.HashMap

/**
 * Holds what a BaseDialog shows and does: texts, the cancel flags and the button callbacks.
 * Each subclass's build() creates its dialog over this builder. The setters return the builder
 * so calls chain.
 */
abstract class BuilderDialog(context: Context) {
    private var title: String? = null
    private var message: String? = null
    @JvmField
    var positiveButton: String? = null
    @JvmField
    var negativeButton: String? = null
    private var cancelable = true
    private var canOnTouchOutside = true
    private var positiveButtonListener: ((BaseDialog<*, *>, HashMap<String, Any>) -> Unit)? = null
    private var negativeButtonListener: ((BaseDialog<*, *>) -> Unit)? = null

    abstract fun build(): BaseDialog<*, *>

    fun getTitle(): String? = title

    fun getMessage(): String? = message

    fun getPositiveButton(): String? = positiveButton

    fun getNegativeButton(): String? = negativeButton

    fun getCancelable(): Boolean = cancelable

    fun getCanOnTouchOutside(): Boolean = canOnTouchOutside

    fun getPositiveButtonListener() = positiveButtonListener

    fun getNegativeButtonListener() = negativeButtonListener

    fun setTitle(title: String?): BuilderDialog {
        this.title = title
        return this
    }

    fun setMessage(message: String?): BuilderDialog {
        this.message = message
        return this
    }

    fun setCanOnTouchOutside(canOnTouchOutside: Boolean): BuilderDialog {
        this.canOnTouchOutside = canOnTouchOutside
        return this
    }

    fun setCancelable(cancelable: Boolean): BuilderDialog {
        this.cancelable = cancelable
        return this
    }

    /**
     * The text labels the positive button; an empty text leaves the button without the listener.
     */
    fun onSetPositiveButton(
        text: String?,
        listener: (BaseDialog<*, *>, HashMap<String, Any>) -> Unit
    ): BuilderDialog {
        positiveButton = text
        positiveButtonListener = listener
        return this
    }

    fun onSetNegativeButton(text: String?, listener: (BaseDialog<*, *>) -> Unit): BuilderDialog {
        negativeButton = text
        negativeButtonListener = listener
        return this
    }
}
