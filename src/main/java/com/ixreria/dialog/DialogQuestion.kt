/*
 * Question dialog that passes its title, message and two button views to BaseDialog through the
 * getter overrides. initListener hides each button whose builder text is null or empty and shows
 * it otherwise. For example, a builder with only positiveButton set gives a dialog with the
 * negative button gone and the positive one visible.
 */
package com.ixreria.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.ixreria.databinding.CaDialogQuestionBinding
import com.ixreria.dialog.base.BaseDialog
import com.ixreria.dialog.base.BuilderDialog

class DialogQuestion(builder: ExtendBuilder) :
    BaseDialog<CaDialogQuestionBinding, DialogQuestion.ExtendBuilder>(builder) {

    override fun initListener() {
        if (TextUtils.isEmpty(builder.negativeButton)) {
            binding.tvNegative.visibility = View.GONE
        } else {
            binding.tvNegative.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(builder.positiveButton)) {
            binding.tvPositive.visibility = View.GONE
        } else {
            binding.tvPositive.visibility = View.VISIBLE
        }
    }

    override fun getTitle(): TextView = binding.tvTitle

    override fun getMessage(): TextView = binding.tvContent

    override fun getNegativeButton(): AppCompatButton = binding.tvNegative

    override fun getPositiveButton(): AppCompatButton = binding.tvPositive

    override fun getViewBinding(): CaDialogQuestionBinding =
        CaDialogQuestionBinding.inflate(LayoutInflater.from(context))

    /**
     * Adds no fields of its own; all text comes from BuilderDialog, and build wraps this builder
     * in a DialogQuestion.
     */
    class ExtendBuilder(context: Context) : BuilderDialog(context) {
        override fun build(): BaseDialog<*, *> {
            return DialogQuestion(this)
        }
    }
}
