package com.ixreria.dialog.progress

import android.content.Context
import android.view.LayoutInflater
import com.ixreria.databinding.CaDialogProgressBinding
import com.ixreria.dialog.base.BaseDialog
import com.ixreria.dialog.base.BuilderDialog

/**
 * `builder` must be an ExtendBuilder, or the cast throws ClassCastException.
 */
class DialogProgress(builder: Any) :
    BaseDialog<CaDialogProgressBinding, DialogProgress.ExtendBuilder>(
        builder as ExtendBuilder) {

    override fun initListener() {}

    override fun getViewBinding(): CaDialogProgressBinding {
        // Inflated with no parent. The size comes from window.setLayout in BaseDialog.
        return CaDialogProgressBinding.inflate(LayoutInflater.from(context))
    }

    class ExtendBuilder(context: Context) : BuilderDialog(context) {
        override fun build(): BaseDialog<*, *> {
            return DialogProgress(this)
        }
    }
}
