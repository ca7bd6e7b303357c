package com.ixreria.dialog.progress

import com.ixreria.MySignManager

object DialogProgressUtils{
    /**
     * One shared instance is reused across showLoading calls until hideLoading clears it.
     */
    @JvmField
    var dialogLoading : DialogProgress? = null
    fun showLoading(){
        // Does nothing when there is no current activity.
        val activity = MySignManager.instance().currentActivity ?: return
        if (dialogLoading == null){
            dialogLoading = DialogProgress.ExtendBuilder(activity).setCancelable(true)
                .setCanOnTouchOutside(false).build() as DialogProgress
        }
        dialogLoading?.let {
            // This guard stops the same fragment from being shown twice; showNow adds it at once.
            if (!it.isAdded){
                it.showNow(activity.supportFragmentManager, DialogProgress::class.java.name)
            }
        }

    }

    fun hideLoading(){
        dialogLoading?.let {
            // A dialog whose activity is already destroyed went with it.
            if (it.isAdded) it.dismiss()
            // Cleared so the next showLoading builds a new dialog on the then-current activity.
            dialogLoading = null
        }
    }
}
