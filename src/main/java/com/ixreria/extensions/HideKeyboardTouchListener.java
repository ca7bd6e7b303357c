/*
 * Forwards each touch on its view, with the stored activity, to ViewExtensionKt.onTouchView.
 */
package com.ixreria.extensions;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public final class HideKeyboardTouchListener implements View.OnTouchListener {
    public final Activity activity;

    public HideKeyboardTouchListener(Activity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ViewExtensionKt.onTouchView(this.activity, view, motionEvent);
        // False keeps the event unconsumed, so the view's normal touch handling and click
        // listeners still run.
        return false;
    }
}
