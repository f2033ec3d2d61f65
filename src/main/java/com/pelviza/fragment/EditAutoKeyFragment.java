/*
 * Provides an editor screen where the user places, configures, moves and deletes on-screen auto
 * keys. Each key is an AutoKeyView added to parentLayout, and that view's tag holds the
 * AutoKeyboardData that describes it. The fragment reads the rows for the active configuration
 * from DBSQLManager and rebuilds them through reView and createAutoView. Touching a button in the
 * selection panel adds a key. Tapping a key opens the soft keyboard, the mouse buttons or a speed
 * panel, and each of these writes back into that key's tag. Save, close and configuration switches
 * go through a confirm dialog that reads the pending action from its own view tag.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelviza.Interface.DeskHandlerInterface;
import com.pelviza.Interface.OnPositionChangeListener;
import com.pelviza.Interface.SetAutoKeyInterface;
import com.pelviza.db.AutoKeyboardData;
import com.pelviza.db.DBSQLManager;
import com.pelviza.keyboard.MaxviewerSoftKeyBoard;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.AutoKeyView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Also acts as the OnPositionChangeListener of every key view it creates, so drag positions,
 * finger-up and Dir/mouse placement all come back into this class.
 */
public class EditAutoKeyFragment extends Fragment implements OnPositionChangeListener {
    /**
     * Set only by newInstance, so they must be assigned before the view is created. keyboardW is
     * also split into halves to decide which side the Dir and mouse keys sit on.
     */
    private static int keyboardW, keyboardH;
    /**
     * Read in initView to colour itemBg, so it takes effect only if newInstance runs before
     * onCreateView.
     */
    public static int bgColor;
    private Typeface typeface;
    private TextView closeFragment, addKey, saveKey, style1, style2, style3,
            mouseL, mouseR, mouseC, mouseT, mouseB, cursor, sensor, touch, tvCancel, tvSure;
    private String TAG = "EditAutoKeyFragment";
    private ImageView ivDelete, ivDeleteRed;
    private RelativeLayout parentLayout, rlTipWindow;
    private LinearLayout layoutMouse, sensorSpeedItem, itemSelectKey, mouseSpeedItem;
    private TextView closeMouseSpeed, closeSensorSpeed, tvMouseSpeedL, tvMouseSpeedR, tvMouseSpeed, tvSensorSpX, tvSensorSpY, tvTip1, tvTip2;
    private TextView tvCloseSelect, tvKey, tvStateKey, tvDir, tvMouse;
    /**
     * Rows for the active configuration. initView loads them and clearAndSave replaces them;
     * reView turns each row into a view.
     */
    private ArrayList<AutoKeyboardData> dbViewData;
    private SeekBar mouseSpeedSb, sensorSpeedXSb, sensorSpeedYSb;
    /**
     * clickViewTag is the viewTag of the key tapped last, and it is the target of the mouse,
     * cursor, touch and sensor buttons and of the speed panels. toConfig holds the configuration
     * chosen before its confirm dialog is accepted.
     */
    private String clickViewTag, toConfig;

    private MaxviewerSoftKeyBoard keyBoard;
    /**
     * A single static instance is reused across newInstance calls, and each call overwrites the
     * static interface, size and colour.
     */
    private static EditAutoKeyFragment fragment;
    private static DeskHandlerInterface fragmentInterface;
    private View itemBg;

    /**
     * Reuses or creates the shared instance and stores the caller's interface, keyboard size and
     * background colour in static fields for initView to read.
     */
    public static EditAutoKeyFragment newInstance(DeskHandlerInterface interfaces, int x, int y, int color) {
        if (fragment == null) {
            fragment = new EditAutoKeyFragment();
        }
        fragmentInterface = interfaces;
        keyboardW = x;
        keyboardH = y;
        bgColor = color;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied from a
        // container.
        View view = inflater.inflate(R.layout.fragment_edit_auto_key, null);
        initView(view);
        return view;
    }

    // 初始化控件
    private void initView(View view) {
        itemBg = view.findViewById(R.id.view_edit_autokey);
        itemBg.setBackgroundColor(bgColor);

        closeFragment = view.findViewById(R.id.tv_close_auto);
        addKey = view.findViewById(R.id.tv_add_key_edit);
        saveKey = view.findViewById(R.id.tv_save_key);
        style1 = view.findViewById(R.id.tv_key_one);
        style2 = view.findViewById(R.id.tv_key_two);
        style3 = view.findViewById(R.id.tv_key_three);

        layoutMouse = view.findViewById(R.id.ll_auto_mouse_item);
        mouseL = view.findViewById(R.id.tv_auto_key_mouse_left);
        mouseR = view.findViewById(R.id.tv_auto_key_mouse_r);
        mouseC = view.findViewById(R.id.tv_auto_key_mouse_c);
        mouseT = view.findViewById(R.id.tv_auto_key_mouse_t);
        mouseB = view.findViewById(R.id.tv_auto_key_mouse_b);
        cursor = view.findViewById(R.id.tv_auto_key_cursor);
        touch = view.findViewById(R.id.tv_auto_key_touch);
        sensor = view.findViewById(R.id.tv_auto_key_sensor);

        mouseSpeedItem = view.findViewById(R.id.layout_mouse_speed);
        closeMouseSpeed = view.findViewById(R.id.tv_close_mouse_speed);
        tvMouseSpeedL = view.findViewById(R.id.tv_mouse_speed_l);
        tvMouseSpeedR = view.findViewById(R.id.tv_mouse_speed_r);
        mouseSpeedSb = view.findViewById(R.id.mouse_speed_seekBar);
        tvMouseSpeed = view.findViewById(R.id.tv_mouse_speed);
        closeMouseSpeed.setOnClickListener(new clickView());

        sensorSpeedItem = view.findViewById(R.id.layout_sensor_speed);
        closeSensorSpeed = view.findViewById(R.id.tv_close_sensor_speed);
        sensorSpeedXSb = view.findViewById(R.id.sensor_speed_x);
        sensorSpeedYSb = view.findViewById(R.id.sensor_speed_y);
        tvSensorSpX = view.findViewById(R.id.tv_sensor_speed_x);
        tvSensorSpY = view.findViewById(R.id.tv_sensor_speed_y);
        closeSensorSpeed.setOnClickListener(new clickView());

        itemSelectKey = view.findViewById(R.id.layout_select_key);
        tvCloseSelect = view.findViewById(R.id.tv_close_select_key);
        tvKey = view.findViewById(R.id.tv_create_key);
        tvStateKey = view.findViewById(R.id.tv_state_key);
        tvDir = view.findViewById(R.id.tv_dir_key);
        tvMouse = view.findViewById(R.id.tv_mouse_key);

        ivDelete = view.findViewById(R.id.iv_delete_normal);
        ivDeleteRed = view.findViewById(R.id.iv_delete_icon);
        parentLayout = view.findViewById(R.id.rl_auto_key);
        keyBoard = view.findViewById(R.id.keyboard_auto_view);
        // GetKeyLabel is the callback that carries the key picked on the soft keyboard back into
        // setDataByTag for the key being edited.
        keyBoard.start(keyboardW, keyboardH, new GetKeyLabel());
        // Touches on the keyboard are routed to onTouchAutoKey, and its return value decides
        // whether the event is consumed.
        keyBoard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return keyBoard.onTouchAutoKey(event);
            }
        });
        saveKey.setOnClickListener(new clickView());
        closeFragment.setOnClickListener(new clickView());
        addKey.setOnClickListener(new clickView());
        style1.setOnClickListener(new clickView());
        style2.setOnClickListener(new clickView());
        style3.setOnClickListener(new clickView());
        mouseL.setOnClickListener(new clickView());
        mouseR.setOnClickListener(new clickView());
        mouseC.setOnClickListener(new clickView());
        mouseT.setOnClickListener(new clickView());
        mouseB.setOnClickListener(new clickView());
        cursor.setOnClickListener(new clickView());
        touch.setOnClickListener(new clickView());
        sensor.setOnClickListener(new clickView());
        tvCloseSelect.setOnClickListener(new clickView());
        parentLayout.setOnClickListener(new clickView());
        // These four buttons create a new key on touch down rather than on click; onTouchView
        // handles that.
        tvKey.setOnTouchListener(new onTouchView());
        tvStateKey.setOnTouchListener(new onTouchView());
        tvMouse.setOnTouchListener(new onTouchView());
        tvDir.setOnTouchListener(new onTouchView());
        mouseSpeedSb.setOnSeekBarChangeListener(new seekbarListener());
        sensorSpeedXSb.setOnSeekBarChangeListener(new seekbarListener());
        sensorSpeedYSb.setOnSeekBarChangeListener(new seekbarListener());

        // Loaded before reView runs, because createAutoView applies this icon font to every key it
        // builds.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        closeFragment.setTypeface(typeface);
        addKey.setTypeface(typeface);
        saveKey.setTypeface(typeface);
        mouseL.setTypeface(typeface);
        mouseR.setTypeface(typeface);
        mouseC.setTypeface(typeface);
        mouseT.setTypeface(typeface);
        mouseB.setTypeface(typeface);
        tvCloseSelect.setTypeface(typeface);
        tvKey.setTypeface(typeface);
        tvStateKey.setTypeface(typeface);
        tvDir.setTypeface(typeface);
        tvMouse.setTypeface(typeface);
        cursor.setTypeface(typeface);
        touch.setTypeface(typeface);
        sensor.setTypeface(typeface);
        tvMouseSpeedL.setTypeface(typeface);
        tvMouseSpeedR.setTypeface(typeface);
        closeMouseSpeed.setTypeface(typeface);
        closeSensorSpeed.setTypeface(typeface);

        // Only "1", "2" or "3" highlights a style button; any other stored value leaves all three
        // unhighlighted, though it is still used as the query key below.
        String autoKeyStyle = SharePerferenceUtils.getInstance().getAutoKeyStyle();
        if ("1".equals(autoKeyStyle)) {
            setViewBg(style1);
        } else if ("2".equals(autoKeyStyle)) {
            setViewBg(style2);
        } else if ("3".equals(autoKeyStyle)) {
            setViewBg(style3);
        }
        dbViewData = DBSQLManager.getDBManager(getActivity()).queryAutoKeyByConfig(autoKeyStyle);
        Log.e(TAG, "initView: " + dbViewData.size() + " 条数据," + "配置" + autoKeyStyle);

        rlTipWindow = view.findViewById(R.id.rl_tip_window);
        tvTip1 = view.findViewById(R.id.tip_context_1);
        tvTip2 = view.findViewById(R.id.tip_context_2);
        tvCancel = view.findViewById(R.id.tip_cancel);
        tvSure = view.findViewById(R.id.tip_sure);
        tvCancel.setOnClickListener(new clickView());
        tvSure.setOnClickListener(new clickView());

        // Runs last so that typeface, parentLayout and the panels that key clicks reference are
        // all bound first.
        reView();
    }

    // 弹出对话框
    public void showTipWindow(String str1, String str2) {
        tvTip1.setText(str1);
        tvTip2.setText(str2);
        // The soft keyboard and mouse row are hidden so they cannot sit over the dialog.
        if (keyBoard.getVisibility() == View.VISIBLE) {
            keyBoard.setVisibility(View.GONE);
            layoutMouse.setVisibility(View.GONE);
        }
        rlTipWindow.setVisibility(View.VISIBLE);
        // Raised above key views that were added to the layout after it.
        rlTipWindow.bringToFront();
    }

    // 点击确认对话框
    private void tipWindowSure(String tag) {
        // The tag is the action string that clickView set on rlTipWindow when the dialog was
        // opened.
        Log.e(TAG, "tipWindowSure: tag= " + tag);
        rlTipWindow.setVisibility(View.GONE);
        if (tag.equals("save")) {
            saveViewData();
            // Saving writes the views to the database before notifying the host, so the host sees
            // the stored state. "close" notifies without saving, which drops the unsaved edits.
            fragmentInterface.editAutoKey(1);
        } else if (tag.equals("close")) {
            fragmentInterface.editAutoKey(1);
        } else if (tag.equals("config1")) {
            setViewBg(style1);
            // Switching configuration rebuilds the views from the database for toConfig, so edits
            // not yet saved in the current configuration are discarded.
            clearAndSave();
        } else if (tag.equals("config2")) {
            setViewBg(style2);
            clearAndSave();
        } else if (tag.equals("config3")) {
            setViewBg(style3);
            clearAndSave();
        }
    }

    /**
     * Creates a key of the type that matches the touched selection button, placed near that
     * button's on-screen position.
     */
    class onTouchView implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int pointerCount = event.getPointerCount();
            // Only a single-finger ACTION_DOWN creates a key, so one touch adds one key even
            // though later move and up events reach this listener too.
            if (pointerCount == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                AutoKeyboardData keyboardData = new AutoKeyboardData();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The new key starts 30 dp left of the button and level with its top.
                // createAutoView then adds a random 0 to 9 px offset because keyCode is -1.
                keyboardData.alignLeft = location[0] - StringUtils.dip2px(getActivity(), 30);
                keyboardData.alignTop = location[1];
                int viewId = v.getId();
                // The current time in milliseconds becomes the key's identity and later its
                // database row tag.
                String viewTag = System.currentTimeMillis() + "";
                if (R.id.tv_create_key == viewId) {
                    keyboardData.keyType = "nor";
                    createAutoView(keyboardData, viewTag, -1);
                } else if (R.id.tv_state_key == viewId) {
                    keyboardData.keyType = "state";
                    createAutoView(keyboardData, viewTag, -1);
                } else if (R.id.tv_dir_key == viewId) {
                    keyboardData.keyType = "Dir";
                    // Only one Dir key and one mouse key may exist at a time; touching their
                    // buttons again does nothing.
                    boolean isExisted = isExisted("Dir");
                    if (!isExisted) {
                        createAutoView(keyboardData, viewTag, -1);
                    }
                } else if (R.id.tv_mouse_key == viewId) {
                    keyboardData.keyType = "mouse";
                    boolean isExisted = isExisted("mouse");
                    if (!isExisted) {
                        createAutoView(keyboardData, viewTag, -1);
                    }
                }
                // The selection panel is hidden after any single-finger down, even when no key was
                // added.
                itemSelectKey.setVisibility(View.GONE);
            }
            // Every event is consumed, so these buttons never produce click events.
            return true;
        }
    }

    /**
     * One shared dispatcher for every clickable control, matched by view id.
     */
    class clickView implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (R.id.tv_close_auto == viewId) {
                showTipWindow(getString(R.string.cancel_edit), "");
                // The tag is set after the dialog is shown and read back when Sure is pressed, and
                // that tag chooses the branch in tipWindowSure.
                rlTipWindow.setTag("close");
            } else if (R.id.tv_add_key_edit == viewId) {
                itemSelectKey.setVisibility(View.VISIBLE);
            } else if (R.id.tv_save_key == viewId) {
                showTipWindow(getString(R.string.save_config), "");
                rlTipWindow.setTag("save");
            } else if (R.id.rl_auto_key == viewId) {
                // Tapping empty space in the key area dismisses the soft keyboard and mouse row.
                if (keyBoard.getVisibility() == View.VISIBLE) {
                    keyBoard.setVisibility(View.GONE);
                    layoutMouse.setVisibility(View.GONE);
                }
            } else if (R.id.tv_key_one == viewId) {
                // The target configuration is stored now and used only if the user confirms.
                toConfig = "1";
                showTipWindow(getString(R.string.change_config) + " 1 ？", getString(R.string.no_save));
                rlTipWindow.setTag("config1");
            } else if (R.id.tv_key_two == viewId) {
                toConfig = "2";
                showTipWindow(getString(R.string.change_config) + " 2 ？", getString(R.string.no_save));
                rlTipWindow.setTag("config2");
            } else if (R.id.tv_key_three == viewId) {
                toConfig = "3";
                showTipWindow(getString(R.string.change_config) + " 3 ？", getString(R.string.no_save));
                rlTipWindow.setTag("config3");
            } else if (R.id.tip_cancel == viewId) {
                rlTipWindow.setVisibility(View.GONE);
            } else if (R.id.tip_sure == viewId) {
                // The tag was set when the dialog was opened, so each Sure press runs the action
                // of the dialog currently shown.
                String sureType = (String) rlTipWindow.getTag();
                tipWindowSure(sureType);
            } else if (R.id.tv_auto_key_mouse_left == viewId) {
                // Each mouse button assigns its fixed code and icon label to the key tapped last,
                // identified by clickViewTag.
                setDataByTag(clickViewTag, 8081, getActivity().getString(R.string.svg_wm_keyboard_mouse_l));
            } else if (R.id.tv_auto_key_mouse_r == viewId) {
                setDataByTag(clickViewTag, 8082, getActivity().getString(R.string.svg_wm_keyboard_mouse_r));
            } else if (R.id.tv_auto_key_mouse_c == viewId) {
                setDataByTag(clickViewTag, 8083, getActivity().getString(R.string.svg_wm_keyboard_mouse_c));
            } else if (R.id.tv_auto_key_mouse_t == viewId) {
                setDataByTag(clickViewTag, 8084, getActivity().getString(R.string.svg_wm_keyboard_mouse_t));
            } else if (R.id.tv_auto_key_mouse_b == viewId) {
                setDataByTag(clickViewTag, 8085, getActivity().getString(R.string.svg_wm_keyboard_mouse_b));
            } else if (R.id.tv_auto_key_cursor == viewId) {
                setDataByTag(clickViewTag, 8086, getActivity().getString(R.string.svg_wm_keyboard_cursor));
                // setDataByTag has already given the tapped key this code. changeViewState then
                // keeps that code on this key alone and turns it into a state key.
                changeViewState(8086, "state");
            } else if (R.id.tv_auto_key_touch == viewId) {
                setDataByTag(clickViewTag, 8087, getActivity().getString(R.string.svg_wm_touch));
                changeViewState(8087, "state");
            } else if (R.id.tv_auto_key_sensor == viewId) {
                setDataByTag(clickViewTag, 8088, getActivity().getString(R.string.svg_wm_keyboard_sensor));
                changeViewState(8088, "state");
            } else if (R.id.tv_close_select_key == viewId) {
                itemSelectKey.setVisibility(View.GONE);
            } else if (R.id.tv_close_mouse_speed == viewId) {
                // The panel's current values are copied into the key tags before it hides; they
                // reach the database only on save.
                saveMouseSpeed();
                mouseSpeedItem.setVisibility(View.GONE);
            } else if (R.id.tv_close_sensor_speed == viewId) {
                saveSensorSpeed();
                sensorSpeedItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds one view per stored row, passing its stored keyCode. Stored keys are never -1, so
     * they keep their saved position without the random offset.
     */
    public void reView() {
        int size = dbViewData.size();
        for (int j = 0; j < size; j++) {
            AutoKeyboardData data = dbViewData.get(j);
            createAutoView(data, data.viewTag, data.keyCode);
        }
    }

    // 设置选中的 style 背景
    public void setViewBg(TextView view) {
        // Clears all three style backgrounds, then marks the given one, so exactly one appears
        // selected.
        style1.setBackgroundResource(0);
        style2.setBackgroundResource(0);
        style3.setBackgroundResource(0);
        view.setBackgroundResource(R.drawable.shape_type_key_rangle);
    }

    // 生成 view
    public void createAutoView(final AutoKeyboardData keyBean, String viewTag, int keyCode) {
        // keyCode -1 marks a freshly added key. Only such keys get a random 0 to 9 px offset so
        // that repeated adds do not land exactly on top of each other.
        int alignLeft = 0, alignTop = 0;
        if (keyCode == -1) {
            alignLeft = new Random().nextInt(10);
            alignTop = new Random().nextInt(10);
        }
        final AutoKeyView view = new AutoKeyView(getActivity());
        // The tag, the current configuration and the code are stamped onto the data before it
        // becomes the view's tag. config comes from the stored preference, which clearAndSave
        // updates before calling reView.
        keyBean.viewTag = viewTag;
        keyBean.config = SharePerferenceUtils.getInstance().getAutoKeyStyle();
        keyBean.keyCode = keyCode;
        String label;
        // A key with no label yet shows the generic keyboard icon string.
        if (!StringUtils.isEmpty(keyBean.keyLabel)) {
            label = keyBean.keyLabel;
        } else {
            label = (String) getActivity().getText(R.string.svg_wm_keyboard);
        }

        view.setTag(keyBean);
        view.setTextSize(20);
        view.setLines(1);
        view.setTextColor(getActivity().getResources().getColor(R.color.white_tex));
        view.setGravity(Gravity.CENTER);
        view.setTypeface(typeface);
        // Size comes from the stored bounds. A new key has all positions at zero, so a zero height
        // falls back to 130 by 130 px. For example, left 100 and right 230 give width 130.
        int x = keyBean.rightPos - keyBean.leftPos;
        int y = keyBean.bottomPos - keyBean.topPos;
        if (y == 0) {
            x = 130;
            y = 130;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(x, y);
        layoutParams.topMargin = keyBean.alignTop + alignTop;
        layoutParams.leftMargin = keyBean.alignLeft + alignLeft;
        // Position changes and finger-up on this view come back to onPositionChange, fingerUp and
        // moveDirUp in this fragment.
        view.setOnPositionChangeListener(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records this key as the edit target both for the soft keyboard and for this
                // fragment's mouse and speed buttons.
                keyBoard.setEditKey(keyBean.viewTag);
                clickViewTag = keyBean.viewTag;
                if ("nor".equals(keyBean.keyType) || "state".equals(keyBean.keyType)) {
                    // A key already holding the sensor code opens the sensor panel instead of the
                    // keyboard. Stored zeros show defaults of 20 for X and 15 for Y.
                    if (keyBean.keyCode == 8088) {
                        sensorSpeedItem.setVisibility(View.VISIBLE);
                        if (keyBean.sensorSpeedX == 0) {
                            tvSensorSpX.setText("20");
                            sensorSpeedXSb.setProgress(20);
                        } else {
                            tvSensorSpX.setText(keyBean.sensorSpeedX + "");
                            sensorSpeedXSb.setProgress(keyBean.sensorSpeedX);
                        }
                        if (keyBean.sensorSpeedY == 0) {
                            tvSensorSpY.setText("15");
                            sensorSpeedYSb.setProgress(15);
                        } else {
                            tvSensorSpY.setText(keyBean.sensorSpeedY + "");
                            sensorSpeedYSb.setProgress(keyBean.sensorSpeedY);
                        }
                    } else {
                        layoutMouse.setVisibility(View.VISIBLE);
                        keyBoard.setVisibility(View.VISIBLE);
                    }
                } else if ("Dir".equals(keyBean.keyType)) {
                    keyBoard.setVisibility(View.VISIBLE);
                    layoutMouse.setVisibility(View.GONE);
                } else if ("mouse".equals(keyBean.keyType)) {
                    keyBoard.setVisibility(View.GONE);
                    layoutMouse.setVisibility(View.GONE);
                    mouseSpeedItem.setVisibility(View.VISIBLE);
                    // Progress is the speed times ten, matching the division by ten in
                    // seekbarListener. A speed of 1.5 gives progress 15 and shows "1.5". A zero
                    // speed starts at a quarter of the bar's maximum.
                    if (keyBean.mouseSpeed == 0) {
                        mouseSpeedSb.setProgress(mouseSpeedSb.getMax() / 4);
                    } else {
                        tvMouseSpeed.setText(keyBean.mouseSpeed + "");
                        mouseSpeedSb.setProgress((int) (keyBean.mouseSpeed * 10));
                        Log.e(TAG, "鼠标速度 " + keyBean.mouseSpeed);
                    }
                }
            }
        });
        if ("nor".equals(keyBean.keyType)) {
            view.setBackground(getResources().getDrawable(R.drawable.shape_auto_key_bg));
            view.setText(label);
        } else if ("state".equals(keyBean.keyType)) {
            view.setBackground(getResources().getDrawable(R.drawable.shape_auto_key_bg_circle));
            view.setText(label);
        } else if ("Dir".equals(keyBean.keyType)) {
            view.setBackground(getResources().getDrawable(R.drawable.shape_auto_key_bg_circle));
            // Dir and mouse keys always use a fixed 360 by 360 px size, whatever bounds were
            // stored.
            layoutParams.width = 360;
            layoutParams.height = 360;
            // Only a new Dir key gets the default four labels and their paired codes; a reloaded
            // one keeps its stored directions.
            if (keyCode == -1) {
                keyBean.dirT = "w";
                keyBean.dirL = "a";
                keyBean.dirR = "d";
                keyBean.dirB = "s";
                keyBean.dirTCode = 17;
                keyBean.dirLCode = 30;
                keyBean.dirRCode = 32;
                keyBean.dirBCode = 31;
            }
            view.setTopLabel(keyBean.dirT);
            view.setBottomLabel(keyBean.dirB);
            view.setLeftLabel(keyBean.dirL);
            view.setRightLabel(keyBean.dirR);
            // Dir and mouse keys always get a fixed positive code, so saveViewData keeps them even
            // when no key was assigned.
            keyBean.keyCode = 985;
            view.drawTopLabel();
            // Passes the new key's left margin plus its 360 px width. An existing key of the other
            // type on the same half is pushed to the opposite half. The new view is not added yet,
            // so the check sees only earlier keys.
            moveDirUp("Dir", keyBean.alignLeft + 360);
        } else if ("mouse".equals(keyBean.keyType)) {
            view.setBackground(getResources().getDrawable(R.drawable.shape_auto_key_bg_circle));
            layoutParams.width = 360;
            layoutParams.height = 360;
            keyBean.keyCode = 211;
            view.setText(getActivity().getString(R.string.mouse));
            moveDirUp("mouse", keyBean.alignLeft + 360);
        }
        // The view is added last, after its tag, size, margins and listeners are in place.
        parentLayout.addView(view, layoutParams);
    }

    // 移除配置中的view
    public void removeConfigView() {
        // Removes every AutoKeyView from the layout and leaves every other child in place.
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            final View icon = parentLayout.getChildAt(i);
            icon.getTag();
            if (icon instanceof AutoKeyView) {
                // The index is stepped back after each removal so the child that shifts into this
                // slot is still checked.
                parentLayout.removeViewAt(i--);
            }
        }
    }

    // 移除 View，在数据表中删除 tag 数据
    public void removeAutoView(String removeTag) {
        // Finds the view whose data carries this tag, removes it from the layout and deletes its
        // database row at once, so the deletion holds without a save.
        for (int i = 0; i < parentLayout.getChildCount(); i++) {
            final View icon = parentLayout.getChildAt(i);
            AutoKeyboardData iconTag = (AutoKeyboardData) icon.getTag();
            if (iconTag != null && removeTag.equals(iconTag.viewTag)) {
                parentLayout.removeView(icon);
                DBSQLManager.getDBManager(getActivity()).deleteAutoKeyByTag(removeTag);
            }
        }
    }

    // 设置 View 的数据
    private void setDataByTag(String tag, int keyCod, String keyLabel) {
        // Writes a chosen code and label into the key with the given tag and updates how that key
        // is drawn.
        int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parentLayout.getChildAt(i);
            if (child instanceof AutoKeyView) {
                AutoKeyboardData iconTag = (AutoKeyboardData) child.getTag();
                if (iconTag != null && tag.equals(iconTag.viewTag)) {
                    // A Dir key routes the label and code to its direction data, a mouse key keeps
                    // a fixed label, and any other key shows the label as its text.
                    if (iconTag.keyType.equals("Dir")) {
                        ((AutoKeyView) child).setDirData(funLabel(keyLabel, keyCod), keyCod);
                    } else if (iconTag.keyType.equals("mouse")) {
                        keyLabel = "鼠标";
                    } else {
                        keyLabel = funLabel(keyLabel, keyCod);
                        ((AutoKeyView) child).setText(keyLabel);
                        ((AutoKeyView) child).setTypeface(typeface);
                    }
                    // The code and label are stored in the tag for every matching type;
                    // saveViewData later reads them from there.
                    iconTag.keyCode = keyCod;
                    iconTag.keyLabel = keyLabel;
                    child.setTag(iconTag);
                }
            }
            // Hides the keyboard and mouse row after a choice. This runs inside the loop, so it
            // happens once for each child.
            layoutMouse.setVisibility(View.GONE);
            keyBoard.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the given label when it is not empty. Otherwise it maps a few codes to short text,
     * and any other code returns the empty label unchanged.
     */
    public String funLabel(String keyLabel, int keyCod) {
        if (!StringUtils.isEmpty(keyLabel)) {
            return keyLabel;
        }
        // The code 14 case maps to "de", and the listed arrow codes map to arrow characters.
        if (keyCod == 14) {//删除
            keyLabel = "de";
        } else if (keyCod == 328) {
            keyLabel = "↑";
        } else if (keyCod == 336) {
            keyLabel = "↓";
        } else if (keyCod == 331) {
            keyLabel = "←";
        } else if (keyCod == 333) {
            keyLabel = "→";
        } else if (keyCod == 347) {
            keyLabel = "wi";
        }
        return keyLabel;
    }

    /**
     * Passed to the soft keyboard in initView and forwards its choice to setDataByTag with the tag
     * of the key being edited.
     */
    class GetKeyLabel implements SetAutoKeyInterface {
        @Override
        public void setAutoKey(String viewTag, int keyCode, String keyLabel) {
            setDataByTag(viewTag, keyCode, keyLabel);
        }
    }

    // 判断是否在删除区域内
    private boolean deleteAre(int x, int y) {
        // The Rect is built from the red delete icon's bounds relative to its parent, so x and y
        // must use the same coordinates. Rect.contains treats the right and bottom edges as
        // outside.
        Rect rect = new Rect();
        rect.left = ivDeleteRed.getLeft();
        rect.right = ivDeleteRed.getRight();
        rect.top = ivDeleteRed.getTop();
        rect.bottom = ivDeleteRed.getBottom();
        return rect.contains(x, y);
    }

    private void moveToRight(AutoKeyView view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Integer arithmetic places the key at three quarters of the width. With keyboardW 1920
        // that is 960 + 480 = 1440. The top is kept from the view's current position.
        params.leftMargin = keyboardW / 2 + keyboardW / 2 / 2;
        params.topMargin = view.getTop();
        view.setLayoutParams(params);
        parentLayout.invalidate();
    }

    private void moveToLeft(AutoKeyView view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Places the key at one quarter of the width. With keyboardW 1920 that is 960 - 480 = 480.
        params.leftMargin = keyboardW / 2 - keyboardW / 2 / 2;
        params.topMargin = view.getTop();
        view.setLayoutParams(params);
        parentLayout.invalidate();
    }

    @Override
    public void onPositionChange(String tag, int left, int top, int right, int bottom) {
        // The key counts as over the delete area when its bottom-left corner, bottom-right corner
        // or centre lies inside it. The red icon then replaces the normal one, and fingerUp reads
        // that state.
        if (deleteAre(left, bottom) || deleteAre(right, bottom) || deleteAre(left + (right - left) / 2, top + (bottom - top) / 2)) {
            ivDeleteRed.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.INVISIBLE);
        } else {
            ivDeleteRed.setVisibility(View.INVISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    // 手指放开,收回键盘
    @Override
    public void fingerUp(String tag) {
        // The visible red icon is the signal that the drop landed on the delete area, so the key
        // is removed from the layout and the database before the icons reset.
        if (ivDeleteRed.getVisibility() == View.VISIBLE) {
            removeAutoView(tag);
            ivDeleteRed.setVisibility(View.INVISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        }
        keyBoard.setVisibility(View.GONE);
        layoutMouse.setVisibility(View.GONE);
    }

    // 控制方向键、鼠标移动,posX View 横坐标
    @Override
    public void moveDirUp(String keyType, int posX) {
        // A Dir key checks the mouse key and any other type checks the Dir key. The two are kept
        // on opposite halves of the width.
        String type = "Dir";
        if (keyType.equals("Dir")) {
            type = "mouse";
        }
        int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof AutoKeyView) {
                AutoKeyboardData tagData = (AutoKeyboardData) view.getTag();
                if (tagData.keyType.equals(type)) {
                    int[] arr = new int[2];
                    view.getLocationOnScreen(arr);
                    // Uses the horizontal centre of the other key on screen.
                    arr[0] = arr[0] + view.getWidth() / 2;
                    // When posX and the other key's centre are both right of the middle, the other
                    // key moves left. When both are left of it, the other key moves right. A posX
                    // exactly at the middle moves nothing.
                    if (posX > keyboardW / 2 && arr[0] > keyboardW / 2) {
                        moveToLeft((AutoKeyView) view);
                        continue;
                    }
                    if (posX < keyboardW / 2 && arr[0] < keyboardW / 2) {
                        moveToRight((AutoKeyView) view);
                    }
                }
            }
        }
    }

    // 切换配置时，清除数据,保存配置信息
    private void clearAndSave() {
        // Loads the rows of the newly chosen configuration and removes the current views.
        dbViewData.clear();
        dbViewData = DBSQLManager.getDBManager(getActivity()).queryAutoKeyByConfig(toConfig);
        removeConfigView();
        parentLayout.invalidate();
        // The preference is updated before reView because createAutoView stamps each key's config
        // from it. Reversing these two steps would tag the reloaded keys with the old
        // configuration.
        SharePerferenceUtils.getInstance().setAutoKeyStyle(toConfig);
        reView();
    }

    // 判断是否存在
    public boolean isExisted(String type) {
        // Checks the live views, not the database, so unsaved keys count too. A view without a tag
        // would fail the keyType check.
        int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof AutoKeyView) {
                AutoKeyboardData tagData = (AutoKeyboardData) view.getTag();
                if (tagData.keyType.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 保存配置
    public void saveViewData() {
        // Only keys with a positive code are written. A key never assigned a code, or reset to -1
        // by changeViewState, has its row deleted by tag instead.
        ArrayList<AutoKeyboardData> dataList = new ArrayList<>();
        int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parentLayout.getChildAt(i);
            if (view instanceof AutoKeyView) {
                AutoKeyboardData tag = (AutoKeyboardData) view.getTag();
                // getViewInfo refreshes each kept key's position from the layout just before the
                // insert.
                if (tag.keyCode > 0) {
                    dataList.add(getViewInfo((AutoKeyView) view));
                } else {
                    DBSQLManager.getDBManager(getActivity()).deleteAutoKeyByTag(tag.viewTag);
                }
            }
        }
        DBSQLManager.getDBManager(getActivity()).insertAutoKey(dataList);
    }

    // 改变 view 状态
    private void changeViewState(int keyCode, String type) {
        // Sets the given code on the key tapped last and makes it the given type. Every other key
        // holding the same code is reset to -1 with the generic label, so that code stays on one
        // key only.
        final int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View icon = parentLayout.getChildAt(i);
            if (icon instanceof AutoKeyView) {
                AutoKeyboardData iconTag = (AutoKeyboardData) icon.getTag();
                if (iconTag.keyCode == keyCode) {
                    // Only the key tapped last changes type; the rest lose their code.
                    if (iconTag.viewTag.equals(clickViewTag)) {
                        iconTag.keyType = type;
                        icon.setTag(iconTag);
                    } else {
                        // With code -1, saveViewData deletes this key's row instead of writing it.
                        iconTag.keyCode = -1;
                        icon.setTag(iconTag);
                        ((AutoKeyView) icon).setText(R.string.svg_wm_keyboard);
                    }
                }
            }
        }
    }

    // 保存鼠标速度
    private void saveMouseSpeed() {
        // The text comes from seekbarListener as the progress divided by ten, so Float.valueOf
        // reads back a value such as "2.5".
        String speed = tvMouseSpeed.getText().toString();
        final int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View icon = parentLayout.getChildAt(i);
            if (icon instanceof AutoKeyView) {
                AutoKeyboardData iconTag = (AutoKeyboardData) icon.getTag();
                if (iconTag.keyType.equals("mouse")) {
                    // The same speed is applied to each mouse-type key, and only in memory until
                    // the configuration is saved.
                    iconTag.mouseSpeed = Float.valueOf(speed);
                    icon.setTag(iconTag);
                }
            }
        }
    }

    // 保存传感器X、Y轴速度
    private void saveSensorSpeed() {
        final int childCount = parentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View icon = parentLayout.getChildAt(i);
            if (icon instanceof AutoKeyView) {
                AutoKeyboardData iconTag = (AutoKeyboardData) icon.getTag();
                // Each key holding the sensor code receives the two integer speeds shown in the
                // panel's text.
                if (iconTag.keyCode == 8088) {
                    String strX = tvSensorSpX.getText().toString();
                    String strY = tvSensorSpY.getText().toString();
                    int sensorX = Integer.parseInt(strX);
                    int sensorY = Integer.parseInt(strY);
                    iconTag.sensorSpeedX = sensorX;
                    iconTag.sensorSpeedY = sensorY;
                    icon.setTag(iconTag);
                }
            }
        }
    }

    // 获取 view 信息
    public AutoKeyboardData getViewInfo(AutoKeyView iconFrame) {
        // Copies the view's current layout bounds into its tag. align values equal left and top,
        // so a reload places the key at the same spot, and right minus left gives back its width.
        AutoKeyboardData iconTag = (AutoKeyboardData) iconFrame.getTag();
        iconTag.bottomPos = iconFrame.getBottom();
        iconTag.topPos = iconFrame.getTop();
        iconTag.rightPos = iconFrame.getRight();
        iconTag.leftPos = iconFrame.getLeft();
        iconTag.alignTop = iconFrame.getTop();
        iconTag.alignLeft = iconFrame.getLeft();
        iconTag.scaleW = iconFrame.getScaleX() + "";
        iconTag.scaleH = iconFrame.getScaleY() + "";
        return iconTag;
    }

    class seekbarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == mouseSpeedSb) {
                // Mouse speed is shown at one tenth of the progress, so progress 25 shows "2.5".
                // Both sensor bars show their raw progress.
                tvMouseSpeed.setText(progress / 10f + "");
            } else if (seekBar == sensorSpeedXSb) {
                tvSensorSpX.setText(progress + "");
            } else if (seekBar == sensorSpeedYSb) {
                tvSensorSpY.setText(progress + "");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
