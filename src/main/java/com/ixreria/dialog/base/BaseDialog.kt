/*
 * Base DialogFragment that builds a dialog from a builder object and a subclass-supplied view
 * binding. onCreateView takes the root from getViewBinding. onViewCreated then sizes the window to
 * 90% of the screen width, dims what is behind it and applies the builder's cancel flags. It then
 * calls initView, which fills title, message and buttons through overridable getters, and finally
 * initListener. A button click calls the builder's listener and then dismisses the dialog.
 */
package com.ixreria.dialog.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import java.util.HashMap

abstract class BaseDialog<BD : ViewBinding, B : BuilderDialog>(
    var builder: B
) : DialogFragment() {

    lateinit var binding: BD

    abstract fun initListener()

    abstract fun getViewBinding(): BD

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is only set here, so reading it before onCreateView fails as uninitialized.
        binding = getViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (dialog != null) {
            val window: Window = dialog!!.window!!
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            val windowParams: WindowManager.LayoutParams = window.attributes
            val width = getWidth(context)
            // The division is done first on integers, so a width of 1080 px gives 1080 / 100 = 10,
            // times 90 = 900 px.
            window.setLayout(width / 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT)
            windowParams.dimAmount = 0.7f //<dòng code chính làm cho background mờ mờ.
            window.attributes = windowParams
            dialog?.setCancelable(builder.getCancelable())
            dialog?.setCanceledOnTouchOutside(builder.getCanOnTouchOutside())
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // initListener runs after initView, so a click listener it sets on the same button
        // replaces the one set in initView.
        initView()
        initListener()
    }

    fun getWidth(context: Context?): Int {
        val displayMetrics = DisplayMetrics()
        val windowmanager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowmanager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    /**
     * Each getter returns null by default, so a subclass that overrides none of them gets no text
     * or handlers from the builder.
     */
    open fun initView() {
        getTitle()?.text = builder.getTitle() ?: ""
        getPositiveButton()?.let {
            // The text and handler are set only for a non-empty label; otherwise the button keeps
            // its layout text and gets no listener here.
            if (builder.getPositiveButton()?.isNotEmpty() == true){
                it.text = builder.getPositiveButton()
                it.setOnClickListener {
                    // The positive listener always gets an empty map from this path; an override
                    // can pass its own data.
                    handleClickPositiveButton(HashMap<String, Any>())
                }
            }
        }
        getNegativeButton()?.let {
            if (builder.getNegativeButton()?.isNotEmpty() == true){
                it.text = builder.getNegativeButton()
                it.setOnClickListener {
                    handleClickNegativeButton()
                }
            }
        }
        getMessage()?.text = builder.getMessage() ?: ""
    }

    open fun getPositiveButton(): AppCompatButton? {
        return null
    }

    open fun getNegativeButton(): AppCompatButton? {
        return null
    }

    open fun getTitle(): TextView? {
        return null
    }

    open fun getMessage(): TextView? {
        return null
    }

    open fun handleClickNegativeButton() {
        // The builder's listener runs while the dialog is still showing, and dismiss follows it.
        builder.getNegativeButtonListener()?.invoke(this)
        dismiss()
    }

    open fun handleClickPositiveButton(data: HashMap<String, Any>) {
        builder.getPositiveButtonListener()?.invoke(this, data)
        dismiss()
    }
}
