package com.fenmevex.sdk.qrscanner;

import android.content.Context;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Looks for a QR code in a camera frame with zxing and hands its text to the {@link QRScan} on the
 * main thread. A frame without a readable code is dropped silently.
 */
public class BarcodeScanningProcessor {
    private final QRScan qrScan;
    private final Handler mainHandler;
    private final QRCodeReader reader = new QRCodeReader();

    public BarcodeScanningProcessor(Context context, QRScan qrScan) {
        this.qrScan = qrScan;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Decodes one NV21 preview frame. Runs on the camera source's processing thread; the Y plane
     * at the start of the frame is all zxing needs.
     */
    void process(byte[] nv21, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        final Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code, or one that cannot be read in this frame
            return;
        } finally {
            reader.reset();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                qrScan.onQRScanned(result.getText());
            }
        });
    }
}
