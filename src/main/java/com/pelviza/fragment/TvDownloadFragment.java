/*
 * Shows a two-row download screen for the Android and iOS apps, where the row that gains focus or
 * is clicked swaps the shared image to that platform's install picture. The host forwards key
 * events to disPathClick, which moves focus between the rows. It also turns Back or Escape into a
 * code chosen by the static Flag set in newInstance, so the caller can tell where the screen was
 * opened from.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

public class TvDownloadFragment extends Fragment {
    public static String TAG ="TvDownloadFragment";
    private RelativeLayout rlIos,rlAndroid;
    private ImageView ivDown;
    private TextView tvAndroid,tvIos;
    /**
     * Static, so each newInstance call overwrites it for every instance of the class; it holds the
     * empty string until the first call.
     */
    private static String Flag = "";
    public static String FromLogin = "FromLogin";
    public static String FromMore = "FromMore";
    /**
     * Stores flag in the static Flag, which disPathClick compares with FromLogin and FromMore when
     * Back or Escape is pressed.
     */
    public static TvDownloadFragment newInstance (String flag){
        TvDownloadFragment fragment = new TvDownloadFragment();
        Flag = flag;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Focus moves to the Android row on each resume; when focus actually changes, its focus
        // listener shows the Android install image.
        super.onResume();
        rlAndroid.hasFocus();
        rlAndroid.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tv_download,container,false);
        ivDown = (ImageView)v.findViewById(R.id.iv_download);
        tvAndroid = (TextView)v.findViewById(R.id.tv_android_logo);
        tvIos = (TextView)v.findViewById(R.id.tv_ios_logo);
        rlAndroid = (RelativeLayout)v.findViewById(R.id.rl_android);
        rlIos = (RelativeLayout)v.findViewById(R.id.rl_ios);

        // The focus and click listeners set the same images, so remote navigation and touch give
        // the same result; losing focus leaves the image unchanged.
        rlIos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    ivDown.setBackgroundResource(R.drawable.ios_install);
                }
            }
        });

        rlAndroid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    ivDown.setBackgroundResource(R.drawable.andriod_install);
                }
            }
        });

        rlIos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivDown.setBackgroundResource(R.drawable.ios_install);
            }
        });

        rlAndroid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivDown.setBackgroundResource(R.drawable.andriod_install);
            }
        });

        // Both logo labels draw their glyphs from the icon font in assets, which is loaded again
        // on each view creation.
        Typeface mtypeface= Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        tvIos.setTypeface(mtypeface);
        tvAndroid.setTypeface(mtypeface);
        return v;
    }

    /**
     * Returns 1 when it moved focus, or for Back or Escape with neither known flag; it returns 4
     * for Back or Escape when opened FromLogin and 5 when opened FromMore. It returns 0 for key-up
     * events and any other key, including Down on the iOS row or Up on the Android row.
     */
    public int disPathClick(KeyEvent event,FragmentManager fragmentManager) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && rlAndroid.hasFocus()){
                rlIos.hasFocus();
                rlIos.requestFocus();
                return 1;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && rlIos.hasFocus()){
                rlAndroid.hasFocus();
                rlAndroid.requestFocus();
                return 1;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE){
                if (!StringUtils.isEmpty(Flag) && FromLogin.equals(Flag)){
                    return 4;
                }else if (!StringUtils.isEmpty(Flag) && FromMore.equals(Flag)){
                    return 5;
                }else {
                    return 1;
                }
            }
        }
        return 0;
    }
}
