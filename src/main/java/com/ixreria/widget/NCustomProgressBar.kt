/*
 * Inflates the spinner layout into itself and, in init, starts an endless linear rotation on the
 * loader circle as soon as the view is built.
 */
package com.ixreria.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import com.ixreria.databinding.CaCustomProgressBarBinding

/**
 * The loading spinner: the loader circle keeps turning, once a second.
 */
class NCustomProgressBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val binding: CaCustomProgressBarBinding =
        CaCustomProgressBarBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The pivot is at 0.5 of the circle's own width and height, so it turns about its centre.
        val rotate = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = 1000
        rotate.repeatCount = Animation.INFINITE
        // Linear speed replaces the default easing, so each turn runs into the next with no
        // slowdown at the joint.
        rotate.interpolator = LinearInterpolator()
        binding.loaderCircle.startAnimation(rotate)
    }
}
