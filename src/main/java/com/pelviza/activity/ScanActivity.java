/*
 * Runs a QR scan with the camera and sorts each decoded text by its first nine characters into a
 * channel number, a TV code decrypted through MaxviewerCommunicator, or a share link, each
 * returned to the caller as a result code with one extra before finishing. Anything else, or a TV
 * code that does not decrypt, plays the failure sound, shows a toast and restarts spotting without
 * leaving. Back, from the key or the on-screen button, reloads the home through loadInterface and
 * returns the back result code.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.pelviza.Interface.WebViewLoadInterface;
import com.pelviza.manager.ToastManager;
import com.pelviza.maxviewer.ApiCompatHelper;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.vegarena.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 扫描二维码: decodes a scan the way ScanFragment does and returns it to WebViewHomeActivity
 * (111 tvUUID, 16 shareConnect, 17 channelNumber, 14 back).
 */
public class ScanActivity extends Activity implements QRCodeView.Delegate, View.OnClickListener {
    private static final String TAG = "ScanActivity";
    /**
     * The home that started the scan; it reloads its page when the scan is left without a result.
     */
    private static WebViewLoadInterface loadInterface;
    private ZXingView zXingView;
    private TextView tvLight;
    private ImageView ivScanSuccess;
    private MediaPlayer mPlayer;
    private MediaPlayer playerFail;
    private boolean lightOpen = false;

    public static void setInterFace(WebViewLoadInterface load) {
        loadInterface = load;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        mPlayer = MediaPlayer.create(this, R.raw.scan_success);
        playerFail = MediaPlayer.create(this, R.raw.scan_fail);
        zXingView = findViewById(R.id.zxingview);
        zXingView.setDelegate(this);
        TextView tvBack = findViewById(R.id.tv_back);
        tvLight = findViewById(R.id.tv_light);
        ivScanSuccess = findViewById(R.id.iv_scan_success);
        zXingView.hiddenScanRect();
        Typeface anFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(anFont);
        tvLight.setTypeface(anFont);
        tvBack.setOnClickListener(this);
        tvLight.setOnClickListener(this);
        // The camera starts at once and spotting begins; each hit arrives in onScanQRCodeSuccess.
        zXingView.startCamera();
        zXingView.startSpotAndShowRect();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            onBackPressed();
            return;
        }
        // Any click other than back is the light button.
        lightOpen = !lightOpen;
        if (lightOpen) {
            zXingView.openFlashlight();
        } else {
            zXingView.closeFlashlight();
        }
        tvLight.setTextColor(ApiCompatHelper.colorOf(this, lightOpen ? R.color.light_color : R.color.color_white));
        tvLight.setText(lightOpen ? R.string.svg_light_on : R.string.svg_light_off);
        tvLight.setBackgroundResource(lightOpen ? R.drawable.shape_circle_light_bg_press : R.drawable.shape_circle_light_bg);
    }

    @Override
    public void onBackPressed() {
        if (loadInterface != null) {
            loadInterface.updateLoad();
        }
        setResult(WebViewHomeActivity.RESP_From_scan);
        finish();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e(TAG, "result: " + result);
        // Markers are looked for in the first nine characters only, except CLDTV, which may also
        // sit later in a link; e.g. for cldmind12345 the head is cldmind12 and the channel number
        // is 12345.
        String head = result.substring(0, Math.min(9, result.length()));
        Intent data = new Intent();
        if (head.contains("cldmind")) {
            data.putExtra("channelNumber", result.substring(result.indexOf("cldmind") + "cldmind".length()));
            succeed(WebViewHomeActivity.RESP_SCAN_CHANNEL_NUMBER, data);
        } else if (result.contains("CLDTV")) {
            // With CLDTV at the head, the decrypt input runs from index 6 on; with CLDTV later in
            // the text, it comes from the link's query through tvPayload.
            String uuid = MaxviewerCommunicator.QRcodeDecrypt(head.contains("CLDTV") ? result.substring(6) : tvPayload(result));
            String[] machineInfo = uuid == null ? null : uuid.split(";");
            // Only the part before the first ';' becomes the TV uuid; a null result or an empty
            // first part, e.g. from an empty decrypt, counts as a failed scan.
            if (machineInfo == null || machineInfo.length == 0 || machineInfo[0].length() == 0) {
                fail(getString(R.string.erq_failure));
                return;
            }
            data.putExtra("tvUUID", machineInfo[0]);
            succeed(WebViewHomeActivity.RESP_SCAN_QRCODE, data);
        } else if (head.contains("shareDesk") || head.contains("shareFoTV")) {
            data.putExtra("shareConnect", result);
            succeed(WebViewHomeActivity.back_by_scan_share, data);
        } else {
            fail(getString(R.string.scan_cldmind_erq));
        }
    }

    /**
     * A TV code inside a link: the text after the first '?', less six characters, URL-decoded.
     */
    private String tvPayload(String result) {
        // e.g. for x?abcdefXYZ the payload is XYZ, URL-decoded; with no '?', or fewer than six
        // characters after it, the empty string goes to the decrypt.
        String[] a = result.split("\\?");
        if (a.length < 2 || a[1].length() < 6) {
            return "";
        }
        try {
            return URLDecoder.decode(a[1].substring(6), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this checked exception is only rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Plays the success sound, stops the camera and shows the success image, then finishes with
     * the given code and data.
     */
    private void succeed(int resultCode, Intent data) {
        mPlayer.start();
        zXingView.stopCamera();
        ivScanSuccess.setVisibility(View.VISIBLE);
        setResult(resultCode, data);
        finish();
    }

    /**
     * Stays on this screen: spotting restarts so the next code can be read.
     */
    private void fail(String message) {
        playerFail.start();
        ToastManager.showLongToast(message);
        zXingView.startSpotAndShowRect();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera stops and both players created in onCreate are released.
        zXingView.stopCamera();
        mPlayer.release();
        playerFail.release();
    }
}
