/*
 * Runs a camera QR scanner and sorts each decoded text into one of three accepted kinds or a
 * rejection. initView sets up the scanner, both sound players and the buttons, then starts the
 * camera. onScanQRCodeSuccess classifies the text, plays a sound where needed, and reports to the
 * handler taken from the hosting WebViewHomeActivity with message code 120, 122 or 123. Rejected
 * scans show a toast and restart spotting so another code can be read. onDestroyView stops the
 * camera and releases both players.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.pelviza.activity.WebViewHomeActivity;
import com.pelviza.manager.ToastManager;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.vegarena.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * @fileName: ScanFragment
 * @function: 扫描二维码
 */
public class ScanFragment extends Fragment implements QRCodeView.Delegate, View.OnClickListener{
    private ZXingView zXingView;
    private TextView tvBack;
    private TextView tvLight;
    private Handler handler;
    /**
     * Both players live as long as the fragment's view.
     */
    private MediaPlayer mPlayer;
    private MediaPlayer playerFail;
    private String TAG = "ScanFragment";
    private int requestCode = 1101;
    /**
     * Tracks the flashlight state. It starts false and is flipped before the change is applied, so
     * the first tap turns the light on.
     */
    private boolean LightOpen = false;
    private ImageView ivScanSuccess;

    public static ScanFragment newInstance(){
        return new ScanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WebViewHomeActivity or this cast throws; every message this fragment
        // sends goes to its handler.
        handler = ((WebViewHomeActivity)getActivity()).handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_scan, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The camera is stopped and both players are released before super. The players are
        // created in initView, so this relies on initView having run for this view.
        zXingView.stopCamera();
        mPlayer.release();
        playerFail.release();
        super.onDestroyView();
    }

    public void initView(View view){
        mPlayer = MediaPlayer.create(getActivity(), R.raw.scan_success);
        playerFail = MediaPlayer.create(getActivity(), R.raw.scan_fail);
        zXingView = view.findViewById(R.id.zxingview);
        zXingView.setDelegate(this);
        tvBack = view.findViewById(R.id.tv_back);
        tvLight = view.findViewById(R.id.tv_light);
        ivScanSuccess = view.findViewById(R.id.iv_scan_success);
        zXingView.hiddenScanRect();

        Typeface anFont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        tvBack.setTypeface(anFont);
        tvLight.setTypeface(anFont);
        tvBack.setOnClickListener(this);
        tvLight.setOnClickListener(this);
        // Starting the preview and then spot mode makes the scanner begin decoding frames, and
        // decoded text arrives in onScanQRCodeSuccess.
        zXingView.startCamera();
        zXingView.startSpotAndShowRect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_light:
                LightOpen = !LightOpen;
                if (LightOpen) {
                    zXingView.openFlashlight();
                    tvLight.setTextColor(getActivity().getResources().getColor(R.color.light_color));
                    tvLight.setText(getString(R.string.svg_light_on));
                    tvLight.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_light_bg_press));
                } else {
                    zXingView.closeFlashlight();
                    tvLight.setTextColor(getActivity().getResources().getColor(R.color.color_white));
                    tvLight.setText(getString(R.string.svg_light_off));
                    tvLight.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_circle_light_bg));
                }
                break;
            case R.id.tv_back :
                // Back sends code 120, the same code the "cldmind" success path sends after
                // stopping the camera.
                handler.sendEmptyMessage(120);
                break;
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        Log.e(TAG, "result: "+result );
        // head holds at most the first nine characters, so short results don't throw. The
        // "cldmind" and share checks only match near the start of the text, while the "CLDTV"
        // branch tests the whole result. Branch order matters: any text with "CLDTV" anywhere is
        // handled as CLDTV before the share prefixes are checked.
        String head = result.substring(0, Math.min(9, result.length()));
        if(head.contains("cldmind")) {
            mPlayer.start();
            zXingView.stopCamera();
            ivScanSuccess.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(120);
        } else if(result.contains("CLDTV")){
            String uuid = "";
            Log.e(TAG, "result: CLDTV" );
            // If the marker lies within the first nine characters, everything after the sixth
            // character is decrypted directly; for example, "CLDTV:abc" passes "abc".
            if (head.contains("CLDTV")){
                uuid = MaxviewerCommunicator.QRcodeDecrypt(result.substring(6));
            }else{
                // Expects the form "...?xxxxxx<payload>": it takes the text after the first '?',
                // drops six characters and URL-decodes it. Text without that form is rejected as a
                // failed scan.
                String a[] = result.split("\\?");
                if (a.length < 2 || a[1].length() < 6) {
                    playerFail.start();
                    ToastManager.showLongToast(getString(R.string.erq_failure));
                    zXingView.startSpotAndShowRect();
                    return;
                }
                // Example: "x?abcdefXYZ%3D" gives a[1] = "abcdefXYZ%3D". Dropping six characters
                // leaves "XYZ%3D", which URL-decodes to "XYZ=".
                String tmp = a[1].substring(6);
                try {
                    tmp = URLDecoder.decode(tmp, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this wrap of the
                    // checked exception does not fire in practice.
                    throw new RuntimeException(e);
                }
                uuid = MaxviewerCommunicator.QRcodeDecrypt(tmp);
            }
            // A null from decryption is treated like any other failed decode: failure sound, toast
            // and spotting restarted.
            if (uuid == null){
                playerFail.start();
                ToastManager.showLongToast(getString(R.string.erq_failure));
                zXingView.startSpotAndShowRect();
                return;
            }
            Log.e(TAG, "onScanQRCodeSuccess: uuid="+uuid );
            // Only the first ';'-separated field is used; for example, "AB12;xyz" sends "AB12"
            // with code 122. An empty first field, as from an empty uuid or one starting with ';',
            // is rejected.
            String machineInfo[] = uuid.split(";");
            if(machineInfo == null || machineInfo[0].length() == 0) {
                playerFail.start();
                ToastManager.showLongToast(getString(R.string.erq_failure));
                zXingView.startSpotAndShowRect();
                return;
            }
            ivScanSuccess.setVisibility(View.VISIBLE);
            Message msg = Message.obtain();
            msg.what = 122;
            msg.obj = "" + machineInfo[0];
            handler.sendMessage(msg);
        } else if(head.contains("shareDesk") || head.contains("shareFoTV")){
            // The whole raw text is passed on with code 123. Unlike the other accepted paths, no
            // sound plays and the camera is not stopped.
            Message msg = Message.obtain();
            msg.what = 123;
            msg.obj = result;
            handler.sendMessage(msg);
            ivScanSuccess.setVisibility(View.VISIBLE);
        } else {
            Log.i(TAG, "result: " + result);
            // Unrecognised text plays the failure sound and shows a different toast string from
            // the decode-failure paths.
            playerFail.start();
            ToastManager.showLongToast(getString(R.string.scan_cldmind_erq));
            zXingView.startSpotAndShowRect();
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms on every decoded result, whether it is accepted or not.
        vibrator.vibrate(200);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // Appends the open-light hint when it is dark and cuts the tip back to the text before the
        // hint when it is bright. For example, tip "Scan" becomes "Scan" plus the hint, then back
        // to "Scan". The contains checks keep the hint from being added twice or removed when
        // absent.
        String tipText = zXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = getString(R.string.open_light);
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Camera-open errors are only logged; the user gets no message.
        Log.e(TAG, "打开相机出错");
    }
}
