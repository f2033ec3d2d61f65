/*
 * Stand-in of QRCodeView from the BGAQRCode-Android library (cn.bingoogolapple.qrcode), which no
 * registry here serves. There is no camera: the preview area stays empty, and a scan result
 * reaches the Delegate only through decode(String), called by a test or by the hosting code.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraStarted;
    private boolean spotting;
    private boolean flashlightOpen;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        // The library opens the camera here; this stub only records it.
        cameraStarted = true;
    }

    public void stopCamera() {
        spotting = false;
        flashlightOpen = false;
        cameraStarted = false;
    }

    /**
     * Starts the camera if needed and looks for a code until one is found.
     */
    public void startSpotAndShowRect() {
        startCamera();
        spotting = true;
        scanBoxView.setVisibility(View.VISIBLE);
    }

    public void hiddenScanRect() {
        scanBoxView.setVisibility(View.GONE);
    }

    public void openFlashlight() {
        // Only a flag; the library turns on the torch.
        flashlightOpen = cameraStarted;
    }

    public void closeFlashlight() {
        flashlightOpen = false;
    }

    /**
     * Hands a decoded text to the Delegate, as the camera would after recognising a code. Like the
     * library, spotting stops at a result (startSpotAndShowRect resumes it); returns false, and
     * delivers nothing, while not spotting or without a delegate.
     */
    public boolean decode(String result) {
        if (!spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(result);
        return true;
    }
}
