package com.ixreria.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The app's action button with two stages: primary (clickable) and disabled. Its background
 * selector draws each stage from the enabled state.
 */
class LibUIButtonCustom(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    fun stagePrimary() {
        isEnabled = true
    }

    fun stageDisable() {
        isEnabled = false
    }
}
