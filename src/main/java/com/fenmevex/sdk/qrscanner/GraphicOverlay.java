package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent layer laid over the camera preview inside {@link CameraSourcePreview}. The scanner
 * draws nothing on it.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
