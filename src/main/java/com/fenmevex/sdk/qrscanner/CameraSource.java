package com.fenmevex.sdk.qrscanner;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the back camera, shows its preview on a surface and passes each preview frame (NV21) to
 * the frame processor on a background thread. One callback buffer is used, so while a frame is
 * being decoded the camera drops newer frames instead of queueing them.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private final Activity activity;
    private final Object cameraLock = new Object();
    private Camera camera;
    private Camera.Size previewSize;
    private ExecutorService processingExecutor;
    private volatile BarcodeScanningProcessor frameProcessor;

    /**
     * The overlay is laid out over the preview by {@link CameraSourcePreview}; frames put nothing
     * on it.
     */
    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
    }

    /**
     * Replaces the processor that receives the frames; it takes effect from the next frame.
     */
    public void setMachineLearningFrameProcessor(BarcodeScanningProcessor processor) {
        frameProcessor = processor;
    }

    /**
     * Opens the camera and starts the preview on the given surface. Does nothing while the camera
     * is already open.
     */
    void start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return;
            }
            int cameraId = findBackCamera();
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                throw new IOException("Could not open the camera", e);
            }
            Camera.Parameters parameters = camera.getParameters();
            previewSize = parameters.getPreviewSize();
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation(cameraId));

            processingExecutor = Executors.newSingleThreadExecutor();
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height
                    * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        }
    }

    /**
     * Stops the preview and frame processing and closes the camera; start opens it again.
     */
    void stop() {
        synchronized (cameraLock) {
            if (processingExecutor != null) {
                processingExecutor.shutdown();
                processingExecutor = null;
            }
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    // the camera is released below anyway
                }
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Closes the camera and drops the frame processor.
     */
    public void release() {
        stop();
        frameProcessor = null;
    }

    private int findBackCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        throw new IOException("No back-facing camera");
    }

    /**
     * Turns the preview upright for the current screen rotation (back camera).
     */
    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        return (info.orientation - degrees + 360) % 360;
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
            synchronized (cameraLock) {
                if (processingExecutor == null) {
                    return;
                }
                final BarcodeScanningProcessor processor = frameProcessor;
                final int width = previewSize.width;
                final int height = previewSize.height;
                processingExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (processor != null) {
                                processor.process(data, width, height);
                            }
                        } finally {
                            returnBuffer(frameCamera, data);
                        }
                    }
                });
            }
        }
    };

    /**
     * Gives the frame's buffer back so the camera can fill it with the next frame, unless that
     * camera has been closed meanwhile.
     */
    private void returnBuffer(Camera frameCamera, byte[] data) {
        synchronized (cameraLock) {
            if (camera != null && camera == frameCamera) {
                camera.addCallbackBuffer(data);
            }
        }
    }
}
