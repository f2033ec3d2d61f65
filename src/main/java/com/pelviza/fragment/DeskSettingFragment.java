/*
 * Builds an in-session settings panel with a sidebar of five rows. Four rows each reveal one
 * content panel (quality and resolution, sharing, gesture help, auxiliary options), and the fifth
 * asks the host to disconnect. Connection data comes from the fragment arguments in onAttach,
 * saved session settings from the SettingDataBean constructor argument, and the host callback from
 * setClick; initView and the viewClick handler read all three later. initView looks up every view,
 * restores the selected entry of each option group and gives each clickable view its own viewClick
 * listener. Quality, resolution, FPS and hide-float choices go to the host through
 * ISettingFragmentMsg, while vibration and touch-mode choices are written straight to
 * SharePerferenceUtils.
 */
package com.pelviza.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.Interface.ISettingFragmentMsg;
import com.pelviza.adapter.HelpAdapter;
import com.pelviza.bean.GestureBean;
import com.pelviza.bean.SettingDataBean;
import com.pelviza.maxviewer.Utils;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.ConnectParseBean;

import java.util.ArrayList;
import java.util.List;

public class DeskSettingFragment extends Fragment {

    /**
     * Inflated root, kept across onCreateView calls so a recreated view hierarchy reuses the same
     * layout instance instead of inflating again.
     */
    private View viewParent;
    /**
     * Sidebar rows; each one except rlDisconnect has a content panel that setViewBg hides and the
     * click branch shows again.
     */
    private RelativeLayout rlQuality, rlShare, rlGesture, rlAuxiliary,rlDisconnect;
    private LinearLayout shareLayout, qualityLayout,auxiliaryLayout;
    private TextView tvQuality, tvShare, tvGesture, tvAuxiliary,tvDisconnect;
    private View closeSettingView;
    private TextView txtQuality, txtShare, txtGesture, txtAuxiliary,txtDisconnect;
    private ImageView switchFps,showFloat,gamepadVibrate,mkVibrate;
    /**
     * Local mirrors of the two host-side toggles, seeded from infoBean in initView; they stay
     * false when no infoBean was passed.
     */
    private boolean showFpsFlag,showFloatFlag;
    private TextView tvTouch,tvMouse;

    /**
     * The no-argument constructor leaves infoBean null, so initView skips restoring the FPS,
     * hide-float, quality and resolution selections.
     */
    public DeskSettingFragment(){}

    /**
     * Keeps the saved settings so initView can pre-select the matching quality and resolution
     * entries and switch states.
     */
    public DeskSettingFragment(SettingDataBean infoBean){
        this.infoBean=infoBean;
    }
    /**
     * Must be called before the user can click anything, because most viewClick branches call
     * straight into this callback without a null check.
     */
    public void setClick(ISettingFragmentMsg sendMsgToActivity) {
        this.sendMsgToActivity = sendMsgToActivity;
    }

    private ISettingFragmentMsg sendMsgToActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are expected to carry a serializable ConnectParseBean under "data" and the
        // device id under "uuid"; reading them here, before onCreateView, means initView already
        // sees connectBean and deviceUUid when it fills the share panel.
        Bundle bundle = getArguments();
        connectBean = (ConnectParseBean) bundle.getSerializable("data");
        deviceUUid = bundle.getString("uuid");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates; later calls return the cached root, but initView still
        // runs every time to re-bind fields and listeners.
        if (viewParent == null) {
            viewParent = inflater.inflate(R.layout.fragment_desk_setting, container, false);

        }
        // Runs on every onCreateView, so each lookup, listener and restored selection below is
        // reapplied, not just the first time.
        initView();
        return viewParent;


    }

    /**
     * Snapshot of the session settings, read only in initView to set the initial selection; later
     * clicks update showFpsFlag and showFloatFlag, not this object.
     */
    SettingDataBean infoBean;
    private static final String TAG = "DeskSettingFragment";

    /**
     * Wires every panel in sidebar order: quality switches and chips, then share, then gesture
     * help, then auxiliary options; each group's highlighted entry comes from infoBean,
     * connectBean or SharePerferenceUtils.
     */
    private void initView() {
        closeSettingView = viewParent.findViewById(R.id.close_setting);
        rlQuality = viewParent.findViewById(R.id.rl_quality_setting);
        rlShare = viewParent.findViewById(R.id.rl_share_setting);
        rlGesture = viewParent.findViewById(R.id.rl_hand_tip_setting);
        rlAuxiliary = viewParent.findViewById(R.id.rl_auxiliary_setting);
        rlDisconnect = viewParent.findViewById(R.id.rl_disconnect_setting);
        tvQuality = viewParent.findViewById(R.id.tv_windows);
        tvShare = viewParent.findViewById(R.id.tv_share);
        tvAuxiliary = viewParent.findViewById(R.id.tv_auxiliary);
        tvDisconnect = viewParent.findViewById(R.id.tv_disconnect);
        tvGesture = viewParent.findViewById(R.id.tv_hand);
        txtQuality = viewParent.findViewById(R.id.tv_quality);
        txtShare = viewParent.findViewById(R.id.txt_share);
        txtGesture = viewParent.findViewById(R.id.txt_gesture);
        txtDisconnect = viewParent.findViewById(R.id.txt_disconnect);
        txtAuxiliary = viewParent.findViewById(R.id.txt_auxiliary);
        // The tv* sidebar labels render icon glyphs, so they get the bundled icon font while the
        // txt* captions keep the default typeface.
        Typeface iconfont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        tvQuality.setTypeface(iconfont);
        tvShare.setTypeface(iconfont);
        tvDisconnect.setTypeface(iconfont);
        tvGesture.setTypeface(iconfont);
        tvAuxiliary.setTypeface(iconfont);
        // Every clickable view gets a fresh viewClick instance; they hold no state of their own,
        // so all of them route through the same id switch in onClick.
        rlQuality.setOnClickListener(new viewClick());
        rlShare.setOnClickListener(new viewClick());
        rlGesture.setOnClickListener(new viewClick());
        rlAuxiliary.setOnClickListener(new viewClick());
        rlDisconnect.setOnClickListener(new viewClick());
        closeSettingView.setOnClickListener(new viewClick());

        // -----------------------刻度
        qualityLayout = viewParent.findViewById(R.id.desk_quality);
        switchFps = viewParent.findViewById(R.id.iv_show_fps);
        showFloat = viewParent.findViewById(R.id.iv_hide_ball);
        tvBiao = (TextView) viewParent.findViewById(R.id.tv_biao);
        tvGao = (TextView) viewParent.findViewById(R.id.tv_gao);
        tvChao = (TextView) viewParent.findViewById(R.id.tv_chao);
        tvAuto = (TextView) viewParent.findViewById(R.id.tv_auto);
        // 分辨率
        tvResolution1 = (TextView) viewParent.findViewById(R.id.tv_resolution_1);
        tvResolution2 = (TextView) viewParent.findViewById(R.id.tv_resolution_2);
        tvResolution3 = (TextView) viewParent.findViewById(R.id.tv_resolution_3);

        // Isn't-aspect helper result is cached in screenRatio, because the resolution click
        // branches pass it to changeWindowsScreen later. Labels are filled in reverse order:
        // tvResolution1 shows entry 2 and tvResolution3 shows entry 0, which the click handler
        // mirrors by passing 2, 1 and 0.
        if (1 == (screenRatio = Utils.isAspectRatioScreen(getActivity()))) {
            tvResolution1.setText(constants.SCREEN_REMO_1[2]);
            tvResolution2.setText(constants.SCREEN_REMO_1[1]);
            tvResolution3.setText(constants.SCREEN_REMO_1[0]);
        } else if (2 == screenRatio) {
            tvResolution1.setText(constants.SCREEN_REMO_2[2]);
            tvResolution2.setText(constants.SCREEN_REMO_2[1]);
            tvResolution3.setText(constants.SCREEN_REMO_2[0]);
        } else if (3 == screenRatio) {
            tvResolution1.setText(constants.SCREEN_REMO_3[2]);
            tvResolution2.setText(constants.SCREEN_REMO_3[1]);
            tvResolution3.setText(constants.SCREEN_REMO_3[0]);
        } else if (4 == screenRatio) {
            tvResolution1.setText(constants.SCREEN_REMO_4[2]);
            tvResolution2.setText(constants.SCREEN_REMO_4[1]);
            tvResolution3.setText(constants.SCREEN_REMO_4[0]);
        } else if (5 == screenRatio) {
            tvResolution1.setText(constants.SCREEN_REMO_5[2]);
            tvResolution2.setText(constants.SCREEN_REMO_5[1]);
            tvResolution3.setText(constants.SCREEN_REMO_5[0]);
        } else if (6 == screenRatio) {
            tvResolution1.setText(constants.SCREEN_REMO_6[2]);
            tvResolution2.setText(constants.SCREEN_REMO_6[1]);
            tvResolution3.setText(constants.SCREEN_REMO_6[0]);
        } else if (7 == screenRatio) {
            tvResolution1.setText(constants.SCREEN_REMO_7[2]);
            tvResolution2.setText(constants.SCREEN_REMO_7[1]);
            tvResolution3.setText(constants.SCREEN_REMO_7[0]);
        }

        switchFps.setOnClickListener(new viewClick());
        showFloat.setOnClickListener(new viewClick());
        tvBiao.setOnClickListener(new viewClick());
        tvGao.setOnClickListener(new viewClick());
        tvChao.setOnClickListener(new viewClick());
        tvAuto.setOnClickListener(new viewClick());
        // 分辨率
        tvResolution1.setOnClickListener(new viewClick());
        tvResolution2.setOnClickListener(new viewClick());
        tvResolution3.setOnClickListener(new viewClick());

        // Without saved settings none of the quality or resolution chips is highlighted and both
        // toggle switches keep their layout background.
        if (infoBean != null) {
            Log.e(TAG, "initView: infoBean.quality" + infoBean.quality + "分辨率 = " + infoBean.resolution);
            // 显示帧率
            switchBackground(switchFps, infoBean.showFps);
            // 隐藏悬浮球
            switchBackground(showFloat, infoBean.hideFloat);
            // -----------------------刻度显示
            setFenView();
            setFpsView();
            // Only the four values 0, 4000, 8000 and 16000 map to a chip; any other quality leaves
            // all four unselected. For example 8000 highlights tvGao, and the same number is what
            // the tvGao click sends back through setQuality.
            switch (infoBean.quality) {
                case 0:
                    selectItem(tvAuto);
                    break;
                case 4000:
                    selectItem(tvBiao);
                    break;
                case 8000:
                    selectItem(tvGao);
                    break;
                case 16000:
                    selectItem(tvChao);
                    break;
            }
            // 分辨率显示
            Log.e("cldmind", "initView: infoBean.resolution= " + infoBean.resolution);
            // Matching is by displayed text, so the saved resolution must equal one of the three
            // label strings exactly; if none match, no resolution chip is selected.
            if (tvResolution1.getText().toString().equals(infoBean.resolution)) {
                selectItem(tvResolution1);
            }
            if (tvResolution2.getText().toString().equals(infoBean.resolution)) {
                selectItem(tvResolution2);
            }
            if (tvResolution3.getText().toString().equals(infoBean.resolution)) {
                selectItem(tvResolution3);
            }
            // The flags are copied after the switches are drawn so the first toggle click inverts
            // the restored state rather than false.
            showFpsFlag = infoBean.showFps;
            showFloatFlag = infoBean.hideFloat;
        }


        // 分享
        shareLayout = viewParent.findViewById(R.id.share_setting);
        tvShareTip = (TextView) viewParent.findViewById(R.id.share_tip);
        // The share texts come from string resources parsed as HTML, so markup in those strings is
        // rendered rather than shown literally.
        tvShareTip.setText(Html.fromHtml(getResources().getString(R.string.share_detail)));
        tvContractTip1 = (TextView) viewParent.findViewById(R.id.contract_tip_one);
        tvContractTip2 = (TextView) viewParent.findViewById(R.id.contract_tip_two);
        tvContractTip1.setText(Html.fromHtml(getResources().getString(R.string.share_tip_one)));
        tvContractTip2.setText(Html.fromHtml(getResources().getString(R.string.share_tip_two)));
        rlShareTitle = viewParent.findViewById(R.id.rl_share_title);
        rlContractTitle = viewParent.findViewById(R.id.rl_contract_title);
        shareItem = (LinearLayout) viewParent.findViewById(R.id.share_item);
        contractItem = (LinearLayout) viewParent.findViewById(R.id.contract_item);
        shareTitle = (TextView) viewParent.findViewById(R.id.tv_share_title);
        concertTitle = (TextView) viewParent.findViewById(R.id.tv_concert_title);
        shareLine = viewParent.findViewById(R.id.share_bg_line);
        concertLine = viewParent.findViewById(R.id.concert_bg_line);
        ivQr = (ImageView) viewParent.findViewById(R.id.iv_qrcode_setting);
        tvMachine = viewParent.findViewById(R.id.tv_machine_setting);
        tvVert = viewParent.findViewById(R.id.tv_verification_setting);
        tvCopy = viewParent.findViewById(R.id.tv_copy_setting);
        rlShareTitle.setOnClickListener(new viewClick());
        rlContractTitle.setOnClickListener(new viewClick());
        tvCopy.setOnClickListener(new viewClick());
        // 分享
        // 按键介绍
        initHelpList();
        introduceLayout = viewParent.findViewById(R.id.rl_help_model);
        gridView = viewParent.findViewById(R.id.gridV_help);
        gestureTitle = viewParent.findViewById(R.id.tv_touch_title);
        rockerTitle = viewParent.findViewById(R.id.tv_handler_title);
        touchLine = viewParent.findViewById(R.id.touch_bg_line);
        rockerLine = viewParent.findViewById(R.id.rocker_bg_line);
        gestureLayout = viewParent.findViewById(R.id.ll_gesture_layout);
        rockerLayout = viewParent.findViewById(R.id.rl_handler_layout);
        tvRockerTip = (TextView) viewParent.findViewById(R.id.tv_rocker_tip);
        tvRockerTip.setText(Html.fromHtml(getResources().getString(R.string.handler_exit_desk_tip)));
        gestureTitle.setOnClickListener(new viewClick());
        rockerTitle.setOnClickListener(new viewClick());
        // 按键介绍

        helpAdapter = new HelpAdapter(dataHelp, getActivity(), "set");
        gridView.setAdapter(helpAdapter);
        // Without connection data the machine code, verification code and QR image stay at their
        // layout defaults.
        if (connectBean != null) {
            tvVert.setText(connectBean.verificationCode);
            tvMachine.setText(connectBean.machineCode);
            // The QR payload joins machine code, verification code and the value
            // StringUtils.firstEight derives from deviceUUid with semicolons, passes it through
            // StringUtils.getShareUrl and draws the result into ivQr.
            StringUtils.createQRImage(StringUtils.getShareUrl(connectBean.machineCode + ";" + connectBean.verificationCode + ";" + StringUtils.firstEight(deviceUUid)), ivQr);
        }
        // 辅助
        auxiliaryLayout = viewParent.findViewById(R.id.desk_auxiliary);
        gamepadVibrate = viewParent.findViewById(R.id.iv_gamepad_vibrate);
        mkVibrate = viewParent.findViewById(R.id.iv_keyboard_vibrate);
        tvTouch = viewParent.findViewById(R.id.tv_touch);
        tvMouse = viewParent.findViewById(R.id.tv_mouse);

        gamepadVibrate.setOnClickListener(new viewClick());
        mkVibrate.setOnClickListener(new viewClick());
        tvTouch.setOnClickListener(new viewClick());
        tvMouse.setOnClickListener(new viewClick());

        // The auxiliary switches take their state from stored preferences, not from infoBean, so
        // they reflect earlier choices across sessions.
        switchBackground(gamepadVibrate, SharePerferenceUtils.getInstance().getVibrateTag());
        switchBackground(mkVibrate, SharePerferenceUtils.getInstance().getMKVibrateTag());
        // Any stored mode other than exactly "touch" highlights the mouse chip.
        if (SharePerferenceUtils.getInstance().getTouchMode().equals("touch")) {
            selectItem(tvTouch);
        } else {
            selectItem(tvMouse);
        }
        // 辅助

    }

    /**
     * Returns the firstEight form of deviceUUid, or an empty string when the id is empty according
     * to StringUtils.isEmpty.
     */
    private String getDevicesUUId() {
        if (!StringUtils.isEmpty(deviceUUid)) {
            return StringUtils.firstEight(deviceUUid);
        }
        return "";
    }

    /**
     * Shows a switch as on or off only by swapping its background drawable; callers keep the
     * actual boolean themselves.
     */
    private void switchBackground(ImageView imageView, boolean open) {
        if (open) {
            imageView.setBackgroundResource(R.drawable.layerlist_switch_open);
        } else {
            imageView.setBackgroundResource(R.drawable.layerlist_switch_close);
        }
    }

    /**
     * Puts the sidebar into its all-unselected state: every row gets the dark background, every
     * icon and caption the grey colour, and all four content panels are hidden. Each sidebar click
     * branch calls this first and then highlights one row, so only one panel is visible at a time.
     */
    private void setViewBg() {
        rlDisconnect.setBackgroundColor(getActivity().getResources().getColor(R.color.color_131417));
        rlAuxiliary.setBackgroundColor(getActivity().getResources().getColor(R.color.color_131417));
        rlGesture.setBackgroundColor(getActivity().getResources().getColor(R.color.color_131417));
        rlShare.setBackgroundColor(getActivity().getResources().getColor(R.color.color_131417));
        rlQuality.setBackgroundColor(getActivity().getResources().getColor(R.color.color_131417));
        shareLayout.setVisibility(View.GONE);
        qualityLayout.setVisibility(View.GONE);
        introduceLayout.setVisibility(View.GONE);
        auxiliaryLayout.setVisibility(View.GONE);
        tvQuality.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        tvShare.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        tvDisconnect.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        tvGesture.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        tvAuxiliary.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        txtQuality.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        txtShare.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        txtGesture.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        txtDisconnect.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));
        txtAuxiliary.setTextColor(getActivity().getResources().getColor(R.color.color_FF9F9F9F));

    }

    // 按钮介绍
    private LinearLayout gestureLayout, introduceLayout;
    private RelativeLayout rockerLayout;
    private View touchLine, rockerLine;
    private GridView gridView;
    private HelpAdapter helpAdapter;
    /**
     * Backing list for the gesture help grid; it is the same list instance the adapter holds, so
     * it is cleared and refilled in place, never replaced.
     */
    private List<GestureBean> dataHelp = new ArrayList<>();
    private TextView tvRockerTip, gestureTitle, rockerTitle;

    /**
     * Builds the eight gesture help entries, each with a name string, a description string and an
     * icon.
     */
    private void initHelpList() {
        GestureBean bean = new GestureBean();
        bean.setName(getString(R.string.finger_click));
        bean.setDocument(getString(R.string.finger_click_dec));
        bean.setImg(R.drawable.ic_va_tap_set);
        GestureBean bean1 = new GestureBean();
        bean1.setName(getString(R.string.finger_double_click));
        bean1.setDocument(getString(R.string.finger_double_click_dec));
        bean1.setImg(R.drawable.ic_va_doubletap_set);
        GestureBean bean2 = new GestureBean();
        bean2.setName(getString(R.string.finger_move));
        bean2.setDocument(getString(R.string.finger_move_dec));
        bean2.setImg(R.drawable.ic_va_flick_set);
        GestureBean bean3 = new GestureBean();
        bean3.setName(getString(R.string.finger_drag));
        bean3.setDocument(getString(R.string.finger_drag_dec));
        bean3.setImg(R.drawable.ic_va_drag_set);
        GestureBean bean4 = new GestureBean();
        bean4.setName(getString(R.string.two_finger_move));
        bean4.setDocument(getString(R.string.two_finger_move_dec));
        bean4.setImg(R.drawable.ic_va_tfdrag_set);
        GestureBean bean5 = new GestureBean();
        bean5.setName(getString(R.string.double_finger_click));
        bean5.setDocument(getString(R.string.double_finger_click_dec));
        bean5.setImg(R.drawable.ic_va_tftap_set);
        GestureBean bean6 = new GestureBean();
        bean6.setName(getString(R.string.three_finger_click));
        bean6.setDocument(getString(R.string.three_finger_click_dec));
        bean6.setImg(R.drawable.ic_va_cursor);
        GestureBean bean7 = new GestureBean();
        bean7.setName(getString(R.string.finger_scale));
        bean7.setDocument(getString(R.string.finger_scale_dec));
        bean7.setImg(R.drawable.ic_va_scale_dark_set);
        // Clearing first keeps the list at eight entries even though initView, and with it this
        // method, runs on every onCreateView.
        dataHelp.clear();
        dataHelp.add(bean);
        dataHelp.add(bean1);
        dataHelp.add(bean2);
        dataHelp.add(bean3);
        dataHelp.add(bean4);
        dataHelp.add(bean5);
        dataHelp.add(bean6);
        dataHelp.add(bean7);
    }
// 按钮介绍

    // 分享
    private LinearLayout shareItem, contractItem;
    private RelativeLayout rlShareTitle, rlContractTitle;
    private TextView shareTitle, concertTitle;
    private View shareLine, concertLine;
    private TextView tvShareTip, tvContractTip1, tvContractTip2, tvVert, tvMachine, tvCopy;
    private ImageView ivQr;
    /**
     * Set in onAttach from the "data" argument; besides the share panel, the copy button reads its
     * codes when clicked.
     */
    private ConnectParseBean connectBean;
    private String deviceUUid;

    // 分享
    class viewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches purely on view id, so each id must belong to exactly one view registered
            // in initView.
            int id = v.getId();
            // Close and disconnect only notify the host; this fragment changes no state of its own
            // for them.
            if (id == R.id.close_setting) {
                sendMsgToActivity.closeSetting();
            } else if (id == R.id.rl_quality_setting) {
                // The four sidebar rows share one pattern: reset everything with setViewBg, then
                // make one panel visible and colour its row, icon and caption as selected.
                setViewBg();
                qualityLayout.setVisibility(View.VISIBLE);
                rlQuality.setBackgroundColor(getActivity().getResources().getColor(R.color.color_202028));
                tvQuality.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
                txtQuality.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
            } else if (id == R.id.rl_share_setting) {
                setViewBg();
                shareLayout.setVisibility(View.VISIBLE);
                rlShare.setBackgroundColor(getActivity().getResources().getColor(R.color.color_202028));
                tvShare.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
                txtShare.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
            } else if (id == R.id.rl_hand_tip_setting) {
                setViewBg();
                introduceLayout.setVisibility(View.VISIBLE);
                rlGesture.setBackgroundColor(getActivity().getResources().getColor(R.color.color_202028));
                tvGesture.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
                txtGesture.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
            } else if (id == R.id.rl_auxiliary_setting) {
                setViewBg();
                auxiliaryLayout.setVisibility(View.VISIBLE);
                rlAuxiliary.setBackgroundColor(getActivity().getResources().getColor(R.color.color_202028));
                tvAuxiliary.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
                txtAuxiliary.setTextColor(getActivity().getResources().getColor(R.color.color_FF5383FF));
            } else if (id == R.id.tv_touch_title) {
                gestureLayout.setVisibility(View.VISIBLE);
                rockerLayout.setVisibility(View.GONE);
                touchLine.setVisibility(View.VISIBLE);
                rockerLine.setVisibility(View.GONE);
                gestureTitle.setTextColor(getResources().getColor(R.color.color_EBECF0));
                rockerTitle.setTextColor(getResources().getColor(R.color.color_6F7076));
            } else if (id == R.id.tv_handler_title) {
                rockerLayout.setVisibility(View.VISIBLE);
                gestureLayout.setVisibility(View.GONE);
                rockerLine.setVisibility(View.VISIBLE);
                touchLine.setVisibility(View.GONE);
                rockerTitle.setTextColor(getResources().getColor(R.color.color_EBECF0));
                gestureTitle.setTextColor(getResources().getColor(R.color.color_6F7076));
            } else if (id == R.id.rl_disconnect_setting) {
                sendMsgToActivity.disconnect();
            } else if (id == R.id.iv_show_fps) {// 显示帧率
                // The switch is redrawn from the inverted flag before the flag flips, then the new
                // value goes to the host. For example, with showFpsFlag false the switch turns on,
                // the flag becomes true and showFps(true) is sent.
                switchBackground(switchFps, !showFpsFlag);
                showFpsFlag = !showFpsFlag;
                sendMsgToActivity.showFps(showFpsFlag);
            } else if (id == R.id.iv_hide_ball) {// 隐藏悬浮球
                // Same invert-then-send pattern as the FPS switch, reporting the new showFloatFlag
                // through workHideDrag.
                switchBackground(showFloat, !showFloatFlag);
                showFloatFlag = !showFloatFlag;
                sendMsgToActivity.workHideDrag(showFloatFlag);
            } else if (id == R.id.tv_biao) {
                // Each quality chip resets the whole group, highlights itself and sends its fixed
                // value; these are the same four values initView maps back to chips.
                setFpsView();
                selectItem(tvBiao);
                sendMsgToActivity.setQuality(4000);
            } else if (id == R.id.tv_gao) {
                setFpsView();
                selectItem(tvGao);
                sendMsgToActivity.setQuality(8000);
            } else if (id == R.id.tv_chao) {
                setFpsView();
                selectItem(tvChao);
                sendMsgToActivity.setQuality(16000);
            } else if (id == R.id.tv_auto) {
                setFpsView();
                selectItem(tvAuto);
                sendMsgToActivity.setQuality(0);
            } else if (id == R.id.tv_resolution_1) {
                // The index passed matches the reversed labelling in initView: tvResolution1 shows
                // entry 2, so it sends index 2 with the cached screenRatio.
                setFenView();
                selectItem(tvResolution1);
                changeWindowsScreen(2, screenRatio);
            } else if (id == R.id.tv_resolution_2) {
                setFenView();
                selectItem(tvResolution2);
                changeWindowsScreen(1, screenRatio);
            } else if (id == R.id.tv_resolution_3) {
                setFenView();
                selectItem(tvResolution3);
                changeWindowsScreen(0, screenRatio);
            } else if (id == R.id.rl_share_title) {
                shareItem.setVisibility(View.VISIBLE);
                shareLine.setVisibility(View.VISIBLE);
                concertLine.setVisibility(View.GONE);
                contractItem.setVisibility(View.GONE);
                shareTitle.setTextColor(getResources().getColor(R.color.color_EBECF0));
                concertTitle.setTextColor(getResources().getColor(R.color.color_6F7076));
            } else if (id == R.id.rl_contract_title) {
                shareItem.setVisibility(View.GONE);
                contractItem.setVisibility(View.VISIBLE);
                shareLine.setVisibility(View.GONE);
                concertLine.setVisibility(View.VISIBLE);
                concertTitle.setTextColor(getResources().getColor(R.color.color_EBECF0));
                shareTitle.setTextColor(getResources().getColor(R.color.color_6F7076));
            } else if (id == R.id.tv_copy_setting) {
                // The copied text joins the copy_title string with the machine code and the
                // verification code, each followed by a colon; it reads connectBean directly.
                String to = getString(R.string.copy_title) + connectBean.machineCode +
                        ":\n【验证码】:" + connectBean.verificationCode + ":";
                StringUtils.copy(getActivity(), to);
            } else if (id == R.id.iv_gamepad_vibrate) { //控制器振动
                // The stored preference, not a field, holds the current state, so the new value is
                // computed by inverting what is stored, drawn, then saved.
                boolean vibrateOpen = !SharePerferenceUtils.getInstance().getVibrateTag();
                switchBackground(gamepadVibrate, vibrateOpen);
                SharePerferenceUtils.getInstance().setVibrateTag(vibrateOpen);
            } else if (id == R.id.iv_keyboard_vibrate) { //键鼠振动
                boolean MKVibrateOpen = !SharePerferenceUtils.getInstance().getMKVibrateTag();
                switchBackground(mkVibrate, MKVibrateOpen);
                SharePerferenceUtils.getInstance().setMKVibrateTag(MKVibrateOpen);
            } else if (id == R.id.tv_touch) {
                // Both chips are reset before one is highlighted, and the chosen mode string is
                // saved to preferences; the host is not notified.
                setTouchMode();
                selectItem(tvTouch);
                SharePerferenceUtils.getInstance().setTouchMode("touch");
            } else if (id == R.id.tv_mouse) {
                setTouchMode();
                selectItem(tvMouse);
                SharePerferenceUtils.getInstance().setTouchMode("mouse");
            }
        }
    }

    // 刻度相关
    private TextView tvBiao, tvGao, tvChao, tvAuto, tvResolution1, tvResolution2, tvResolution3;//分辨率
    /**
     * Result of Utils.isAspectRatioScreen taken in initView; values 1 to 7 choose which
     * constants.SCREEN_REMO_n array the labels and changeWindowsScreen read.
     */
    private int screenRatio;

    /**
     * Resets the four quality chips to the unselected colour and background; callers then call
     * selectItem on one chip.
     */
    private void setFpsView() {
        tvBiao.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvBiao.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));

        tvChao.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvChao.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));

        tvGao.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvGao.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));

        tvAuto.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvAuto.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));
    }


    /**
     * Resets the three resolution chips to the unselected style, the counterpart of setFpsView for
     * the resolution group.
     */
    private void setFenView() {
        tvResolution1.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvResolution1.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));

        tvResolution2.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvResolution2.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));

        tvResolution3.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvResolution3.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));
    }


    // 触屏模式
    private void setTouchMode() {
        // Resets both touch-mode chips so that the following selectItem leaves exactly one
        // highlighted.
        tvMouse.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvMouse.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));

        tvTouch.setTextColor(getResources().getColor(R.color.color_FF9F9F9F));
        tvTouch.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_qulity_item));

    }


    /**
     * Applies the selected colour and background to one chip; it does not clear the rest of its
     * group, which is why callers reset the group first.
     */
    private void selectItem(TextView view) {
        view.setTextColor(getResources().getColor(R.color.color_FF5383FF));
        view.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_quality_item_select));
    }

    /**
     * Looks up entry index of the SCREEN_REMO array chosen by type, splits it on "x" and sends the
     * two parts to the host as integers. For example, an entry of the form 1280x720 splits into
     * "1280" and "720", which become setResolution(1280, 720).
     */
    public void changeWindowsScreen(int index, int type) {
        // The nested conditionals pick SCREEN_REMO_1 through SCREEN_REMO_7 for type 1 to 7,
        // matching the branches in initView that filled the labels.
        String[] split = (type == 1 ? constants.SCREEN_REMO_1[index] : type == 2 ? constants.SCREEN_REMO_2[index] : type == 3 ? constants.SCREEN_REMO_3[index] :
                type == 4 ? constants.SCREEN_REMO_4[index] : type == 5 ? constants.SCREEN_REMO_5[index] : type == 6 ? constants.SCREEN_REMO_6[index] :
                        type == 7 ? constants.SCREEN_REMO_7[index] : "").split("x");
        // Width comes from the text before the "x" and height from the text after it, both parsed
        // with Integer.parseInt.
        sendMsgToActivity.setResolution(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }
}
