package com.ixreria.dialog.progress

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import com.fenmevex.sdk.GoSignSDK
import com.ixreria.databinding.CaDialogProgressBinding
import com.ixreria.dialog.base.BaseDialog
import com.ixreria.dialog.base.BuilderDialog

class DialogProgress(builder: ExtendBuilder) :
    BaseDialog<CaDialogProgressBinding, DialogProgress.ExtendBuilder>(builder) {

    /**
     * The form the framework uses to recreate the dialog after a rotation or a process restore.
     */
    constructor() : this(ExtendBuilder(GoSignSDK.getAppContext()))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated copy is not the one DialogProgressUtils holds; the new activity's loading
        // state shows its own, so this one closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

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
