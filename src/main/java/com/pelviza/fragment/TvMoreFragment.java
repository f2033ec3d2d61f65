/*
 * Shows three buttons plus the connected device name and maps clicks or remote key presses to
 * numeric destination codes for the host. newInstance stores the button to focus, the device name
 * and the callback in static fields shared by all instances. onCreateView binds views and wires
 * clicks, then onResume focuses the chosen button. The host forwards key events to disPathClick,
 * which removes the fragment or reports a code based on which button holds focus.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelviza.Interface.JumpToFragment;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.vegarena.R;

public class TvMoreFragment extends Fragment {

    private static JumpToFragment jumpClick;
    private Button btnRecharge, btnDownload, btnRookie;

    private TextView tvDevice;
    private TextView tipIcon;
    private static String deviceName;

    public static String TAG = "TvMoreFragment";

    public static String Rookie = "Rookie";
    public static String Download = "Download";
    public static String Recharge = "Recharge";

    /**
     * Compared with Download and Rookie in onResume; any other value focuses the recharge button.
     */
    private static String focusBtn;

    public static TvMoreFragment newInstance(String focusBtn, String deviceName,JumpToFragment jumpClick) {
        TvMoreFragment.focusBtn = focusBtn;
        TvMoreFragment.deviceName = deviceName;
        TvMoreFragment.jumpClick = jumpClick;
        TvMoreFragment fragment = new TvMoreFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the buttons exist when focus is requested here.
        if (focusBtn.equals(Download)){
            btnDownload.hasFocus();
            btnDownload.requestFocus();
        }else if (focusBtn.equals(Rookie)){
            btnRookie.hasFocus();
            btnRookie.requestFocus();
        }else{
            btnRecharge.hasFocus();
            btnRecharge.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tv_more, container, false);
        btnRecharge = view.findViewById(R.id.btn_recharge);
        btnDownload = view.findViewById(R.id.btn_download);
        btnRookie = view.findViewById(R.id.btn_rookie);

        tipIcon = view.findViewById(R.id.tip);
        tvDevice = view.findViewById(R.id.devices);

        // Names over 30 characters become the first 15, "..." and the last 5, so a 40-character
        // name shows characters 0–14 and 35–39 in 23 characters. The static field is overwritten,
        // so a later view built without a new newInstance call reuses the short form, which is not
        // cut again.
        if (deviceName.length() > 30){
            int nameNumber = deviceName.length();
            deviceName = deviceName.substring(0,15) + "..." + deviceName.substring(nameNumber - 5);
        }

        tvDevice.setText(deviceName + " 手机已连接");


        // The tip TextView draws its text with an icon font loaded from assets.
        Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        tipIcon.setTypeface(iconFont);
        btnRookie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpClick.jumpFragment(8);
            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpClick.jumpFragment(6);//recharge
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpClick.jumpFragment(2);//download game
            }
        });

        // Clears a shared static flag each time this view is built.
        MaxviewerCommunicator.BigToSmall = false;
        Log.e(TAG, "BigToSmall = false" );

        return view;
    }

    /**
     * On ENTER or DPAD_CENTER returns 6, 3 or 8 when recharge, download or rookie holds focus, and
     * 1 if none does. BACK or ESCAPE removes the fragment and returns 2. Up, down, other keys and
     * key-up events return 0 with no effect.
     */
    public int disPathClick(KeyEvent keyEvent, FragmentManager fragmentManager){
        int intRet = 0;
        int keyCode;
        keyCode = keyEvent.getKeyCode();
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(this);
                    fragmentTransaction.commit();
                    intRet = 2;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (btnRecharge.hasFocus()){
                        return 6;
                    }else if (btnDownload.hasFocus()){
                        return 3;
                    }else if (btnRookie.hasFocus()){
                        return 8;
                    }else{
                        return 1;
                    }
                default:
                    break;
            }
        }
        return intRet;
    }
}
