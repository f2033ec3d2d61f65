/*
 * Stand-in of ZXingView from the BGAQRCode-Android library (cn.bingoogolapple.qrcode): the QRCodeView
 * that decodes with ZXing. Without a camera it adds nothing to the QRCodeView stand-in.
 */
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
