/*
 * Shows a QR code built from a caller-supplied login string and lets a remote's D-pad move between
 * that code and an install button. newInstance puts the string in the argument bundle and the
 * callback in a static field, onCreate reads the string back, onCreateView binds the views, and
 * onResume encodes the string and draws the QR image. The host forwards key events to
 * disPathClick, which relies on onCreateView having run so the view fields are set.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviza.Interface.JumpToFragment;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class TvLoginFragment extends Fragment {

    private static String Url = "loginUrl";
    private String ivUrl;
    private ImageView ivLogin;
    private RelativeLayout btnInstall;
    private RelativeLayout rlNoNetwork,rlBgQr;
    private ImageView ivLoginTip,ivLoginFinger;
    private ImageView iv_qr_stroke;
    private TextView tvDownTip;
    /**
     * True while the install button is the highlighted target; it decides what DPAD_UP and ENTER
     * do in disPathClick.
     */
    private boolean btnHasFocus = false;
    private static JumpToFragment jumpToClick;
    public static String TAG = "TvLoginFragment";

    public static TvLoginFragment newInstance(String param1,JumpToFragment jumpToClick) {
        Log.e(TAG, "newInstance: TvLoginFragment" );
        TvLoginFragment fragment = new TvLoginFragment();
        // Stored in a static field rather than the bundle, so every instance uses the callback
        // from the latest newInstance call.
        TvLoginFragment.jumpToClick = jumpToClick;
        Bundle args = new Bundle();
        args.putString(Url, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ivUrl = getArguments().getString(Url);
            btnHasFocus = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tv_login, container, false);
        ivLogin = view.findViewById(R.id.iv_qrcode_open_tv);

        btnInstall = view.findViewById(R.id.rl_to_install);

        rlNoNetwork = view.findViewById(R.id.rl_network_fail);

        ivLoginTip = view.findViewById(R.id.iv_login_tip);

        ivLoginFinger = view.findViewById(R.id.iv_login_finger);

        tvDownTip = view.findViewById(R.id.tv_login_down_tip);

        iv_qr_stroke = view.findViewById(R.id.iv_qr_stroke);

        rlBgQr = view.findViewById(R.id.rl_bg_login_qr);

        iv_qr_stroke.setVisibility(View.VISIBLE);

        Glide.with(this).load(R.raw.finger2).into(ivLoginFinger);

        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host for destination 3, the same code disPathClick returns for ENTER on
                // the highlighted button.
                jumpToClick.jumpFragment(3);
            }
        });

        return view;
    }

    /**
     * Returns 2 after removing itself on BACK or ESCAPE, 3 when ENTER or DPAD_CENTER hits the
     * highlighted install button, and 0 otherwise. Only ACTION_DOWN is handled, so the matching
     * key-up returns 0 with no effect.
     */
    public int disPathClick(KeyEvent keyEvent, FragmentManager fragmentManager){
        int intRet = 0;
        int keyCode;
        keyCode = keyEvent.getKeyCode();
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Moving down swaps the hint images for the download tip, paints the button
                    // blue, focuses it and hides the QR frame.
                    ivLoginTip.setVisibility(View.GONE);

                    ivLoginFinger.setVisibility(View.GONE);

                    tvDownTip.setVisibility(View.VISIBLE);

                    btnInstall.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_login));

                    btnHasFocus = true;
                    btnInstall.hasFocus();
                    btnInstall.requestFocus();

                    iv_qr_stroke.setVisibility(View.GONE);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the button restores the QR-highlighted state; up while already on
                    // the QR code has no target, so the panel shakes instead.
                    if (btnHasFocus){
                        ivLoginTip.setVisibility(View.VISIBLE);
                        ivLoginFinger.setVisibility(View.VISIBLE);
                        tvDownTip.setVisibility(View.GONE);
                        btnInstall.setBackground(getResources().getDrawable(R.drawable.shape_solid_gray_login));
                        btnHasFocus = false;
                        iv_qr_stroke.setVisibility(View.VISIBLE);
                    }else{
                        // Moves 10 px down and back: 100 ms per pass with 5 repeats in REVERSE
                        // mode gives 6 passes, 600 ms in all, and an even pass count leaves the
                        // panel where it started.
                        TranslateAnimation translateAnimation =
                                new TranslateAnimation(0,0,0,10);
                        translateAnimation.setDuration(100);
                        translateAnimation.setRepeatCount(5);
                        translateAnimation.setRepeatMode(Animation.REVERSE);
                        rlBgQr.startAnimation(translateAnimation);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and right have no target, so the panel shakes sideways by 10 px with
                    // the same 600 ms timing.
                    TranslateAnimation translateAnimation =
                            new TranslateAnimation(0,10,0,0);
                    translateAnimation.setDuration(100);
                    translateAnimation.setRepeatCount(5);
                    translateAnimation.setRepeatMode(Animation.REVERSE);
                    rlBgQr.startAnimation(translateAnimation);
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(this);
                    fragmentTransaction.commit();
                    intRet = 2;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // When the QR code is highlighted this falls through to default and the method
                    // returns 0.
                    if (btnHasFocus){
                        return 3;
                    }
                default:
                    break;
            }
        }
        return intRet;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: login onResume" );
        String keyword1 = null;
        try {
            // Encoding keeps characters such as & or = in the string from breaking the query
            // parameter; UTF-8 is always supported, so the catch only satisfies the checked
            // exception.
            keyword1 = URLEncoder.encode(ivUrl, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Log.e(TAG, "编码后的字符串" + keyword1);
        String qrcode = "https://client.tvlogin.example/loginM?CLDTV=" + keyword1;
        StringUtils.createQRImage(qrcode,ivLogin);
        Log.e(TAG, "qrcode=" + qrcode);
    }
}
