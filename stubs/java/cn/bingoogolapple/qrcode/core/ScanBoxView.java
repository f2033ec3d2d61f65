/*
 * Stand-in of ScanBoxView from the BGAQRCode-Android library (cn.bingoogolapple.qrcode): the scan
 * frame over the camera preview. Here it draws nothing and only keeps the tip text.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.view.View;

public class ScanBoxView extends View {
    private String tipText = "";

    public ScanBoxView(Context context) {
        super(context);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }
}
