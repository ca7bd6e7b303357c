package com.ixreria.extensions;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

public final class _$$Lambda$ViewExtensionKt$TqxYk64YVyVWwf2YJyFtBE_W1k8 implements View.OnTouchListener {
    public final Activity f$0;

    public _$$Lambda$ViewExtensionKt$TqxYk64YVyVWwf2YJyFtBE_W1k8(Activity activity) {
        this.f$0 = activity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ViewExtensionKt._lambda$TqxYk64YVyVWwf2YJyFtBE_W1k8(this.f$0, view, motionEvent);
        // Returning false leaves every touch unconsumed, so the view's own handling, such as
        // clicks and scrolling, still runs after this.
        return false;
    }
}
