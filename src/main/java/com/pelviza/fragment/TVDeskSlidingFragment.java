/*
 * Shows a remote-control side panel for choosing a desktop stream quality, a resolution or the
 * FPS-overlay toggle, driven by key events rather than touch. The host passes each KeyEvent to
 * disPathClick, which moves an index called position over nine rows (10 to 18) and repaints the
 * highlight through setDefaultBg and then setCurrentBg. On confirm, disPathClick calls
 * saveQualityOrFPS, which stores the choice through SharePerferenceUtils and returns a code for
 * the caller. The exit keys remove the fragment through the given FragmentManager and reset
 * position to 10, and the initial labels come from RemoteTvActivity.showFpsFlag and the stored
 * quality and resolution.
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
import android.widget.TextView;

import com.pelviza.activity.RemoteTvActivity;
import com.pelviza.manager.ToastManager;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.vegarena.R;

public class TVDeskSlidingFragment extends Fragment{
    public static String TAG ="TVDeskSliding";
    /**
     * Nine of these are the selectable rows that setCurrentBg maps to position values;
     * tvQualityCurrent and tvFpsCurrent only display the stored settings.
     */
    private TextView btnQuality_gao,btnQuality_auto,btnQuality_chao,btnQuality_biao,btnBule,tvFpsCurrent,tv_pic_1920
            ,tv_pic_1600,tv_pic_1366,tvShowFps,tvQualityCurrent;
    /**
     * Index of the highlighted row, range 10 to 18: 10 auto, 11 blue, 12 chao, 13 gao, 14 biao, 15
     * to 17 the three resolution rows, 18 the FPS toggle. It persists between key events and is
     * reset to 10 only when an exit key closes the panel.
     */
    private int position = 10;
    public static TVDeskSlidingFragment  newInstance()
    {
        TVDeskSlidingFragment uiFragment = new TVDeskSlidingFragment();
        return  uiFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sliding_layout,container,false);
        initView(v);
        return v;
    }

    /**
     * Binds the row views and fills the two status labels from stored settings; it must run before
     * any key reaches disPathClick, since every view that method repaints is assigned here.
     */
    private void initView(View v) {
        btnQuality_auto = (TextView) v.findViewById(R.id.btn_automatic);
        btnQuality_chao = (TextView)v.findViewById(R.id.btn_chaoqing);
        btnQuality_gao = (TextView)v.findViewById(R.id.btn_gaoqing);
        btnQuality_biao = (TextView)v.findViewById(R.id.btn_biaoqing);
        btnBule = (TextView)v.findViewById(R.id.btn_blue);

        tv_pic_1920 = (TextView)v.findViewById(R.id.tv_pic_1920);
        tv_pic_1600 = (TextView)v.findViewById(R.id.tv_pic_1600);
        tv_pic_1366 = (TextView)v.findViewById(R.id.tv_pic_1366);
        tvShowFps = (TextView)v.findViewById(R.id.tv_show_fbs);// 控制帧率显示

        tvQualityCurrent = (TextView)v.findViewById(R.id.tv_select_quality);
        tvFpsCurrent = (TextView)v.findViewById(R.id.tv_select_pic);

        // The toggle label offers the opposite of the current state, so when the overlay flag is
        // already on it offers to hide it.
        if (RemoteTvActivity.showFpsFlag){
            tvShowFps.setText(getActivity().getString(R.string.hide_fbs));
        }else {
            tvShowFps.setText(getActivity().getString(R.string.show_fbs));
        }

        Log.e(TAG, "initView: 画质"+ SharePerferenceUtils.getInstance().getDeskQuality(getActivity()) );
        tvQualityCurrent.setText(SharePerferenceUtils.getInstance().getDeskQuality(getActivity()));
        // This label text is what saveQualityOrFPS compares against to detect that a resolution is
        // already selected.
        tvFpsCurrent.setText(SharePerferenceUtils.getInstance().getDeskFps());

    }

    /**
     * Returns all nine selectable rows to the normal selector background so that setCurrentBg can
     * mark just one; calling setCurrentBg alone would leave the previously highlighted row marked
     * as well.
     */
    private void setDefaultBg() {
        btnQuality_auto.setBackgroundResource(R.drawable.selector_sliding_btn);
        btnQuality_chao.setBackgroundResource(R.drawable.selector_sliding_btn);
        btnQuality_gao.setBackgroundResource(R.drawable.selector_sliding_btn);
        btnQuality_biao.setBackgroundResource(R.drawable.selector_sliding_btn);
        btnBule.setBackgroundResource(R.drawable.selector_sliding_btn);
        tv_pic_1920.setBackgroundResource(R.drawable.selector_sliding_btn);
        tv_pic_1600.setBackgroundResource(R.drawable.selector_sliding_btn);
        tv_pic_1366.setBackgroundResource(R.drawable.selector_sliding_btn);
        tvShowFps.setBackgroundResource(R.drawable.selector_sliding_btn);
    }
    /**
     * Paints the highlight background on the row matching position, and a value outside 10 to 18
     * highlights nothing; for example, position 15 highlights tv_pic_1920.
     */
    private void setCurrentBg(){
        if (position == 10) {
            btnQuality_auto.setBackgroundResource(R.drawable.shape_load_input_bg);
        }

        if (position == 11) {
            btnBule.setBackgroundResource(R.drawable.shape_load_input_bg);
        }

        if (position == 12) {
            btnQuality_chao.setBackgroundResource(R.drawable.shape_load_input_bg);
        }

        if (position == 13) {
            btnQuality_gao.setBackgroundResource(R.drawable.shape_load_input_bg);
        }

        if (position == 14) {
            btnQuality_biao.setBackgroundResource(R.drawable.shape_load_input_bg);
        }

        if (position == 15) {
            tv_pic_1920.setBackgroundResource(R.drawable.shape_load_input_bg);
        }

        if (position == 16) {
            tv_pic_1600.setBackgroundResource(R.drawable.shape_load_input_bg);
        }

        if (position == 17) {
            tv_pic_1366.setBackgroundResource(R.drawable.shape_load_input_bg);
        }
        if (position == 18){
            tvShowFps.setBackgroundResource(R.drawable.shape_load_input_bg);
        }
    }
    /**
     * Quality rows 10 to 14 store that button's own text and return position, with a success toast
     * for 11 to 14 but none for 10. Resolution rows 15 to 17 store a fixed resolution string and
     * return position, or show a keep toast and return -1 when tvFpsCurrent already shows that
     * value. Row 18 stores nothing and returns 18, leaving the toggle to the caller.
     */
    private int saveQualityOrFPS (){
        if (position == 10){
            SharePerferenceUtils.getInstance().setDeskQuality(btnQuality_auto.getText().toString());
            return position;
        }
        if (position == 11){
            SharePerferenceUtils.getInstance().setDeskQuality(btnBule.getText().toString());
            ToastManager.showLongToast(getResources().getString(R.string.change_success));
            return position;
        }
        if (position == 12){
            SharePerferenceUtils.getInstance().setDeskQuality(btnQuality_chao.getText().toString());
            ToastManager.showLongToast(getResources().getString(R.string.change_success));
            return position;
        }
        if (position == 13){
            SharePerferenceUtils.getInstance().setDeskQuality(btnQuality_gao.getText().toString());
            ToastManager.showLongToast(getResources().getString(R.string.change_success));
            return position;
        }
        if (position == 14){
            SharePerferenceUtils.getInstance().setDeskQuality(btnQuality_biao.getText().toString());
            ToastManager.showLongToast(getResources().getString(R.string.change_success));
            return position;
        }
        if (position == 15){

            // Example: with the label reading 3840*2160, confirming row 15 writes nothing and
            // returns -1; with any other label it stores 3840*2160 and returns 15.
            if (tvFpsCurrent.getText().toString().equals("3840*2160")){
                ToastManager.showLongToast(getResources().getString(R.string.keep_4k));
                return -1;
            }
            SharePerferenceUtils.getInstance().setDeskFps("3840*2160");
            return position;
        }
        if (position == 16){
            if (tvFpsCurrent.getText().toString().equals("2560*1440")){
                ToastManager.showLongToast(getResources().getString(R.string.keep_2k));
                return -1;
            }
            SharePerferenceUtils.getInstance().setDeskFps("2560*1440");
            return position;
        }
        if (position == 17){
            if (tvFpsCurrent.getText().toString().equals("1920*1080")){
                ToastManager.showLongToast(getResources().getString(R.string.keep_1k));
                return -1;
            }
            SharePerferenceUtils.getInstance().setDeskFps("1920*1080");
            return position;
        }
        // Because disPathClick keeps position between 10 and 18, this is reached only for row 18.
        return 18;
    }
    @Override
    public void onResume() {
        // Gives the first row focus on every resume, matching the default position of 10.
        super.onResume();
        btnQuality_auto.hasFocus();
        btnQuality_auto.requestFocus();
    }

    /**
     * 键盘事件分发 作出响应
     */
    public int disPathClick(KeyEvent event,FragmentManager fragmentManager ) {
        // Only ACTION_DOWN events are handled, and key-up events or unlisted keys return 0.
        // Confirm returns saveQualityOrFPS's result (a row number from 10 to 18, or -1), and
        // navigation and exit keys also return 0.
        Log.e(TAG," disPathClick");
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode){
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up stops at 10 and Down at 18, so position never leaves the row range; for
                    // example, Down from 14 makes it 15, clears all backgrounds and highlights
                    // tv_pic_1920.
                    if (position > 10){
                        position = position -1;
                        Log.e(TAG, "disPathClick: pos---- = "+position );
                        setDefaultBg();
                        setCurrentBg();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (position < 18){
                        position = position +1;
                        setDefaultBg();
                        setCurrentBg();
                        Log.e(TAG, "disPathClick: pos ++++  = "+position );
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    return saveQualityOrFPS();
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_BACK:
                    // Escape, Menu, D-pad right and Back all close the panel, and resetting
                    // position makes the next opening start again at row 10.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                    position = 10;
                    break;

            }
        }
        return 0;
    }
}
