/*
 * Hosts the camera preview surface and lays every child over it at full size. The camera is
 * started from two places: start(), and the surface's creation callback. Each call checks whether
 * both a start request and a live surface exist, so the two can happen in either order.
 */
package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.fenmevex.sdk.utils.Logger;

import java.io.IOException;

/**
 * Shows the camera preview on a surface that fills this view; children declared in the layout
 * (the {@link GraphicOverlay}) are laid over it at the same size. The camera starts once both a
 * start was requested and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    /**
     * Both flags must be true before startIfReady opens the camera.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * If the surface does not exist yet, surfaceCreated starts the camera later.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    /**
     * Clearing the request means a surface created later does not reopen the camera. The source is
     * kept so that start can reuse it.
     */
    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * CameraSource.start returns early while its camera is open, so reaching this from both paths
     * opens it only once.
     */
    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured at exactly this view's size, so the preview and the overlay
        // cover the same area.
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child coordinates are relative to this view. For example, left 0 and right 1080 give
            // each child a width of 1080 from x 0.
            child.layout(0, 0, right - left, bottom - top);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // A callback cannot throw IOException, so the failure is only logged.
                Logger.logError(getContext(), "Could not start camera source: " + e.getMessage());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag is cleared; the camera stays open until stop() is called.
            surfaceAvailable = false;
        }
    }
}
