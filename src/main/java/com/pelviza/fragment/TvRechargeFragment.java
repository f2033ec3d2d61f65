/*
 * Displays a QR code for a caller-supplied payment string and closes on BACK or ESCAPE.
 * newInstance puts the string in the argument bundle, onCreate reads it, onCreateView binds the
 * image view, and onResume renders the QR code into it on every resume.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

public class TvRechargeFragment extends Fragment {

    private String url;

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String MoneyUrl = "moneyUrl";

    private ImageView ivPay;
    public static String TAG = "TvRechargeFragment";

    public static TvRechargeFragment newInstance(String param1) {
        TvRechargeFragment fragment = new TvRechargeFragment();
        Bundle args = new Bundle();
        args.putString(MoneyUrl, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(MoneyUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tv_recharge, container, false);
        ivPay = view.findViewById(R.id.iv_qr_recharge_tv);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so ivPay is already bound.
        StringUtils.createQRImage(url,ivPay);
    }

    /**
     * Returns 5 after removing itself on BACK or ESCAPE, unlike the 2 the login and menu fragments
     * return. Every other key, and every key-up, returns 0 with no effect.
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
                    intRet = 5;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                default:
                    break;
            }
        }
        return intRet;
    }
}
