/*
 * Inflates its layout into itself at construction, so placing the view in XML shows the layout's
 * content.
 */
package com.ixreria.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixreria.databinding.CaLayoutViettelInformationBinding

/**
 * The support-contact footer of the login and password screens.
 */
class LayoutViettelInformation(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Passing this with attachToRoot true adds the inflated views as children of this view.
     */
    private val binding: CaLayoutViettelInformationBinding =
        CaLayoutViettelInformationBinding.inflate(LayoutInflater.from(context), this, true)
}
