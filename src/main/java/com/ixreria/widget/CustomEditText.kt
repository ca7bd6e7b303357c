package com.ixreria.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import com.ixreria.databinding.CaLayoutCustomEditextBinding

/**
 * A text field with a clear button and, for password input, a show/hide-password button. Takes
 * android:hint and android:inputType from its layout tag.
 */
class CustomEditText(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val binding =
        CaLayoutCustomEditextBinding.inflate(LayoutInflater.from(context), this, true)

    val editText: AppCompatEditText
        get() = binding.edtInput

    val text: String
        get() = binding.edtInput.text.toString()

    /**
     * Called with the new text after every change.
     */
    var onTextChangeListener: ((String) -> Unit)? = null

    init {
        // Sorted by attribute id, as obtainStyledAttributes requires.
        val styled = context.obtainStyledAttributes(
            attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType)
        )
        styled.getString(0)?.let { binding.edtInput.hint = it }
        // Setting a password type switches the font to monospace; the field keeps its own.
        val typeface = binding.edtInput.typeface
        binding.edtInput.inputType = styled.getInt(1, binding.edtInput.inputType)
        binding.edtInput.typeface = typeface
        styled.recycle()

        // A password input type gives the field the password transformation.
        val isPassword = binding.edtInput.transformationMethod is PasswordTransformationMethod
        binding.ivShowHidePassword.visibility = if (isPassword) View.VISIBLE else View.GONE
        binding.ivClear.visibility = View.GONE

        binding.edtInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.ivClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                onTextChangeListener?.invoke(s?.toString() ?: "")
            }
        })
        binding.ivClear.setOnClickListener { binding.edtInput.setText("") }
        binding.ivShowHidePassword.setOnClickListener { togglePassword() }
    }

    fun setText(text: String?) {
        binding.edtInput.setText(text)
    }

    /**
     * The Kotlin callers' form of setting [onTextChangeListener]; renamed on the JVM, where the
     * property's setter holds this name.
     */
    @JvmName("setOnTextChangeListenerFunction")
    fun setOnTextChangeListener(listener: (String) -> Unit) {
        onTextChangeListener = listener
    }

    private fun togglePassword() {
        val shown = binding.edtInput.transformationMethod == null
        binding.edtInput.transformationMethod =
            if (shown) PasswordTransformationMethod.getInstance() else null
        binding.ivShowHidePassword.isSelected = !shown
        binding.edtInput.setSelection(binding.edtInput.length())
    }
}
