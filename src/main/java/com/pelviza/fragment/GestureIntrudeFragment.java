/*
 * Shows a help panel that lists touch gestures in a grid and switches between a touch tab and a
 * gamepad tab. The gesture list is filled before the adapter is built, and the static typeShow set
 * in newInstance decides whether two extra entries and the bottom bar with the hint toggle appear.
 * Closing goes through the host activity's FragmentSendData callback, and the toggle state is read
 * from and written to SharePerferenceUtils.
 */
package com.pelviza.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelviza.Interface.FragmentSendData;
import com.pelviza.adapter.HelpAdapter;
import com.pelviza.bean.GestureBean;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.vegarena.R;

import java.util.ArrayList;
import java.util.List;

public class GestureIntrudeFragment extends Fragment {

    private List<GestureBean> dataHelp = new ArrayList<>();
    private HelpAdapter helpAdapter;
    private GridView gridView;
    private TextView tvClose, tvHandler, tvTouch, tvTip;
    private View touchLine, handlerLine;
    private RelativeLayout rlParent, rlTouchLayout, rlButtom;
    private ImageView ivNoTip;
    /**
     * Host callback set in onAttach.
     */
    private FragmentSendData sendData;
    /**
     * Mirrors the stored getShowGesture value; true shows the closed switch drawable.
     */
    private boolean noTipFlag;
    /**
     * Set by newInstance; the value 2 selects the extended list.
     */
    private static int typeShow;
    private ScrollView scrollView;

    /**
     * The type is kept in a static field, so it is shared by every instance and overwritten by the
     * most recent call. The fragment holds no arguments of its own.
     */
    public static GestureIntrudeFragment newInstance(Context mContext, int type) {
        GestureIntrudeFragment.typeShow = type;
        return new GestureIntrudeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentSendData, or this cast throws
        // ClassCastException.
        sendData = (FragmentSendData) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.intrude_input, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        gridView = v.findViewById(R.id.gridV_help);
        tvClose = v.findViewById(R.id.tv_close_intru);
        rlTouchLayout = v.findViewById(R.id.rl_gesture_input_layout);
        scrollView = v.findViewById(R.id.scrollview_input);
        tvTouch = v.findViewById(R.id.tv_touch_title);
        tvHandler = v.findViewById(R.id.tv_handler_title);
        touchLine = v.findViewById(R.id.touch_bg_line);
        handlerLine = v.findViewById(R.id.rocker_bg_line);
        tvTip = v.findViewById(R.id.tv_rocker_tip);
        rlButtom = v.findViewById(R.id.rl_gesture_buttom);
        ivNoTip = v.findViewById(R.id.iv_no_tip);
        rlParent = v.findViewById(R.id.rl_help_model);
        // Must come after the findViewById calls because initHelpList sets rlButtom's visibility.
        initHelpList();
        // Each listener is a fresh viewClick; they keep no state of their own and all act on this
        // fragment's fields.
        tvTouch.setOnClickListener(new viewClick());
        tvHandler.setOnClickListener(new viewClick());
        tvClose.setOnClickListener(new viewClick());
        rlParent.setOnClickListener(new viewClick());
        ivNoTip.setOnClickListener(new viewClick());
        // Html.fromHtml renders the markup in the string resource, so the tip can carry
        // formatting.
        tvTip.setText(Html.fromHtml(getResources().getString(R.string.handler_exit_desk_tip)));

        // Loads the icon font from assets so the close label is drawn with it.
        Typeface fromAsset = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        tvClose.setTypeface(fromAsset);

        // Built after initHelpList has filled dataHelp.
        helpAdapter = new HelpAdapter(dataHelp, getActivity());
        gridView.setAdapter(helpAdapter);

        // Reads the stored toggle value so the switch drawable matches it when the panel opens.
        noTipFlag = SharePerferenceUtils.getInstance().getShowGesture();
        if (noTipFlag) {
            ivNoTip.setBackgroundResource(R.drawable.layerlist_switch_close);
        } else {
            ivNoTip.setBackgroundResource(R.drawable.layerlist_switch_open);
        }
        Log.d("cld", "initView: noTipFlag= " + noTipFlag);
    }


    /**
     * The first six entries are added in every case; entries seven and eight are added only when
     * typeShow is 2. For example, type 2 gives eight cells and a visible bottom bar, and any other
     * type gives six cells and hides the bar.
     */
    private void initHelpList() {

        GestureBean data1 = new GestureBean();
        data1.setName(getString(R.string.finger_click));
        data1.setDocument(getString(R.string.finger_click_dec));
        data1.setImg(R.drawable.ic_va_tap);

        GestureBean data2 = new GestureBean();
        data2.setName(getString(R.string.finger_double_click));
        data2.setDocument(getString(R.string.finger_double_click_dec));
        data2.setImg(R.drawable.ic_va_doubletap);

        GestureBean data3 = new GestureBean();
        data3.setName(getString(R.string.finger_move));
        data3.setDocument(getString(R.string.finger_move_dec));
        data3.setImg(R.drawable.ic_va_flick);

        GestureBean data4 = new GestureBean();
        data4.setName(getString(R.string.finger_drag));
        data4.setDocument(getString(R.string.finger_drag_dec));
        data4.setImg(R.drawable.ic_va_drag);

        GestureBean data5 = new GestureBean();
        data5.setName(getString(R.string.two_finger_move));
        data5.setDocument(getString(R.string.two_finger_move_dec));
        data5.setImg(R.drawable.ic_va_tfdrag);

        GestureBean data6 = new GestureBean();
        data6.setName(getString(R.string.double_finger_click));
        data6.setDocument(getString(R.string.double_finger_click_dec));
        data6.setImg(R.drawable.ic_va_tftap);

        GestureBean data7 = new GestureBean();
        data7.setName(getString(R.string.three_finger_click));
        data7.setDocument(getString(R.string.three_finger_click_dec));
        data7.setImg(R.drawable.ic_va_cursor_dark);

        GestureBean data8 = new GestureBean();
        data8.setName(getString(R.string.finger_scale));
        data8.setDocument(getString(R.string.finger_scale_dec));
        data8.setImg(R.drawable.ic_va_scale_dark);

        dataHelp.add(data1);
        dataHelp.add(data2);
        dataHelp.add(data3);
        dataHelp.add(data4);
        dataHelp.add(data5);
        dataHelp.add(data6);

        if (2 == typeShow) {
            dataHelp.add(data7);
            dataHelp.add(data8);
            rlButtom.setVisibility(View.VISIBLE);
        } else {
            rlButtom.setVisibility(View.GONE);
        }
    }


    /**
     * Handles every click in the panel by view id.
     */
    class viewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_touch_title) {
                //弹出触屏说明界面
                rlTouchLayout.setVisibility(View.VISIBLE);
                touchLine.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                handlerLine.setVisibility(View.GONE);
                tvTouch.setTextColor(getResources().getColor(R.color.color_EBECF0));
                tvHandler.setTextColor(getResources().getColor(R.color.color_6F7076));
            } else if (id == R.id.tv_handler_title) {
                //弹出手柄说明界面
                rlTouchLayout.setVisibility(View.GONE);
                touchLine.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                handlerLine.setVisibility(View.VISIBLE);
                tvHandler.setTextColor(getResources().getColor(R.color.color_EBECF0));
                tvTouch.setTextColor(getResources().getColor(R.color.color_6F7076));
            } else if (id == R.id.tv_close_intru || id == R.id.rl_help_model) {
                sendData.closeGestureFragment();
            } else if (id == R.id.iv_no_tip) {
                // Flips the drawable, stores the opposite of noTipFlag, then flips the flag so it
                // keeps matching the stored value; e.g. starting from true, the open drawable is
                // shown and false is saved.
                if (noTipFlag) {
                    ivNoTip.setBackgroundResource(R.drawable.layerlist_switch_open);
                    SharePerferenceUtils.getInstance().setShowGesture(false);
                } else {
                    ivNoTip.setBackgroundResource(R.drawable.layerlist_switch_close);
                    SharePerferenceUtils.getInstance().setShowGesture(true);
                }
                noTipFlag = !noTipFlag;
            }
        }
    }
}
