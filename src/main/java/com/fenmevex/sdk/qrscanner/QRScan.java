package com.fenmevex.sdk.qrscanner;

/**
 * Receives the text of a QR code found in a camera frame. Called on the main thread.
 */
public interface QRScan {
    void onQRScanned(String qrCode);
}
