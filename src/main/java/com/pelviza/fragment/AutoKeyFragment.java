/*
 * Shows a configurable on-screen key layout and turns touches into key, mouse-button,
 * relative-mouse and touch events, which it sends through MaxviewerCommunicator and the static
 * DeskHandlerInterface. Rows for the saved style come from DBSQLManager, and each row becomes a
 * TextView key or a KeyRockerView rocker on parentLayout, with key press state kept in
 * dynamicViews. The touchView listener sends a landing finger to isPointInsideView, moves to
 * moveShaker, and lifts to releasePressState, matching each lift to the pointer id that claimed a
 * key or rocker. Mode keys 8086 and 8087 set mouseMode or touchMode, hide the rockers, and leave
 * parentDirShaker and fragmentHandler to forward touches through activityHandleMove. While the
 * mouse rocker is held, a Timer resends the last mouse delta every 20 ms, and a gyroscope listener
 * can turn rotation into mouse motion.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.Interface.DeskHandlerInterface;
import com.pelviza.bean.AutoKeyPressBean;
import com.pelviza.db.AutoKeyboardData;
import com.pelviza.db.DBSQLManager;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.KeyRockerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoKeyFragment extends Fragment {

    /**
     * Static, so it is shared by every instance; newInstance overwrites it on each call, and all
     * outgoing touches and mode changes go through it.
     */
    private static DeskHandlerInterface fragmentInterface;
    private String TAG = "AutoKeyFragment";
    private View viewLeft,viewRight;
    private LinearLayout itemBg;
    private Typeface typeface;
    /**
     * Static background color for ll_parent, set by newInstance and read only when initView runs.
     */
    public static int bg;
    private View rootView;
    /**
     * The single shared instance that newInstance hands out; later calls reuse it and only replace
     * the interface and the color.
     */
    private static AutoKeyFragment fragment = null;
    private RelativeLayout parentLayout,moshouLayout;
    private TextView closeFragment,editKey;
    private KeyRockerView dirRocker,mouseRocker,parentDirShaker;
    private Sensor gyroscopeSensor;
    private SensorManager sensorManager;
    /**
     * Config key passed to queryAutoKeyByConfig; "3" is also the config that collectViewData
     * writes for the built-in layout.
     */
    private String style = "";//显示哪种键位 互通 moba  魔兽

    /**
     * Rows for the current style, replaced in initView and again in the delayed reload in
     * reDrawView.
     */
    private ArrayList<AutoKeyboardData> viewData = new ArrayList<>();

    /**
     * One bean per "nor" or "state" key, in creation order; rockers are not in this list, and
     * reDrawView clears it before rebuilding.
     */
    private ArrayList<AutoKeyPressBean> dynamicViews = new ArrayList<>();
    /**
     * downX/downY is where the finger landed on the mouse rocker, and moveX/moveY is the last
     * delta sent, which MouseTimerTask resends.
     */
    private int downX = 0,downY = 0,moveX,moveY;
    private float rlPartLeftX,rlPartLeftY;//左右遥杆的开始坐标记录
    private float rlPartRightX,rlPartRightY;
    /**
     * Time of the last relative mouse send; moveShaker and MouseTimerTask compare it against 20
     * ms.
     */
    private long moveTime = 0;
    /**
     * Held mouse buttons as bits: clickAutoView ORs them in and upFinger clears them. The mask
     * goes with every MouseRelativeEvent, so buttons stay down while the mouse moves.
     */
    private int ButtonMask = 0;
    /**
     * Set by the mode keys 8086 and 8087, which clear each other. While either is true, showRocker
     * and showRockerRight do nothing, and touchView lets unclaimed touches through.
     */
    private boolean mouseMode,touchMode;
    /**
     * The timer and its task are both replaced in moveShaker and restartTimer under the instance
     * lock, because MouseTimerTask runs on the Timer thread.
     */
    private Timer timer = new Timer();
    private MouseTimerTask timerTask = new MouseTimerTask();
    /**
     * Gyro multipliers taken from the sensor key row; they default to 20 and 15 when the row
     * stores 0.
     */
    private int sensorSpeedX,sensorSpeedY;
    /**
     * Time of the last gyro-driven send, used to allow at most one send per 20 ms.
     */
    private long sensorTime = 0;

    /**
     * Runs the delayed steps that build the built-in layout in reDrawView.
     */
    Handler handler = new Handler();

    /**
     * Creates the instance only on the first call. Every call overwrites the static interface and
     * bg, so a new color shows only when initView runs again.
     */
    public static AutoKeyFragment newInstance(DeskHandlerInterface genicamInterface, int bgColor) {
        if (fragment == null){
            fragment = new AutoKeyFragment();
        }
        fragmentInterface = genicamInterface;
        bg = bgColor;
        return fragment;
    }

    /**
     * The activity* ids track pointers seen by fragmentHandler, and
     * primaryPointerId/secondPointerId track pointers seen by dirTouchListener; -1 means no
     * finger.
     */
    int activityPrimaryPointId = -1;
    int activitySecondPointId = -1;
    public int primaryPointerId = -1;
    int secondPointerId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_* attributes of the root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_auto_key, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        // sensorManager is assigned on every API level before the gyroscope lookup.
        sensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        // This is null on devices without a gyroscope; clickAutoView checks for that before
        // registering.
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        itemBg = view.findViewById(R.id.ll_parent);
        itemBg.setBackgroundColor(bg);
        parentLayout = view.findViewById(R.id.rl_auto_key);
        closeFragment = view.findViewById(R.id.tv_close_auto);
        editKey = view.findViewById(R.id.tv_edit_auto);
        viewLeft = view.findViewById(R.id.view_left);
        viewRight = view.findViewById(R.id.view_right);
        parentDirShaker = view.findViewById(R.id.parent_dir_shaker);
        // The fixed direction rocker handles its own touches through dirTouchListener, and
        // hideShaker shows it when a mode is switched on.
        parentDirShaker.setOnTouchListener(new dirTouchListener());
        moshouLayout = view.findViewById(R.id.moshou_world_layout);
        typeface = Typeface.createFromAsset(getActivity().getAssets(),"iconfont.ttf");
        closeFragment.setTypeface(typeface);
        editKey.setTypeface(typeface);
        style = SharePerferenceUtils.getInstance().getAutoKeyStyle();
        Log.e(TAG, "initView: show style 1? 2? 3?  = "+style );
        // Loads the stored rows for this style; reDrawView builds the views from them, or builds
        // the default layout when there are none.
        viewData = DBSQLManager.getDBManager(getActivity()).queryAutoKeyByConfig(style);
        reDrawView();
        editKey.setOnClickListener(new clickView());
        closeFragment.setOnClickListener(new clickView());
    }

    /**
     * With stored rows, resets the rocker references and dynamicViews, then creates one view per
     * row. With no rows and style "3", it shows the moshouLayout template, saves its children as
     * rows at 200 ms (the insert runs about 100 ms later), then at 500 ms reloads the rows, builds
     * them and hides the template. Any other style with no rows draws nothing.
     */
    public void reDrawView(){
        if (viewData.size()>0){
            dirRocker = null;
            mouseRocker = null;
            dynamicViews.clear();
            for (int i = 0; i < viewData.size(); i++) {
                createKewView(viewData.get(i));
            }
        }else {
            if ("3".equals(style)){
                moshouLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "reDrawView: 显示魔兽世界");
                // The 200 ms delay gives the newly visible template a layout pass; before layout,
                // getLeft/getTop and the other bounds read as 0.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveMoShouWorldData();
                    }
                },200);
                // Runs after the insert, which was posted for about 300 ms, so the query can find
                // the saved rows; if the insert ran late, this query would build nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewData.clear();
                        viewData = DBSQLManager.getDBManager(getActivity()).queryAutoKeyByConfig(style);
                        Log.e(TAG, "显示魔兽世界: viewData.size= "+viewData.size() );
                        moshouLayout.setVisibility(View.GONE);
                        for (int i = 0; i < viewData.size(); i++) {
                            createKewView(viewData.get(i));
                        }
                    }
                },500);

            }
        }
    }

    /**
     * Each tagged child of the template becomes one row. The insert is posted 100 ms later, from
     * the collected list, and runs on the handler.
     */
    private void saveMoShouWorldData(){
        ArrayList<AutoKeyboardData> listData = new ArrayList<>();
        for (int i = 0; i < moshouLayout.getChildCount() ; i++) {
            View view = moshouLayout.getChildAt(i);
            if (view.getTag()!=null)
            listData.add(collectViewData(view));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "saveMoShouWorldData: 保存 = "+listData.size() );
                DBSQLManager.getDBManager(getActivity()).insertAutoKey(listData);
            }
        },100);
    }

    /**
     * Copies the view's laid-out bounds into a config "3" row, and maps its tag text to a key code
     * and label. Left and top become the margins used by createKewView, and right minus left
     * becomes the width. For example, a "q" view at left 100, top 200, right 220, bottom 320 gives
     * a 120x120 key placed at margins 100,200. Any tag text not listed here keeps keyType "nor"
     * with no label set.
     */
    private AutoKeyboardData collectViewData(View view) {
        String txt = view.getTag().toString();
        AutoKeyboardData data = new AutoKeyboardData();
        // The timestamp prefix keeps the viewTag of each row apart from earlier saves of the same
        // key.
        data.viewTag = System.currentTimeMillis()+txt;
        data.config = "3";//魔兽配置
        data.bottomPos = view.getBottom();
        data.topPos = view.getTop();
        data.rightPos = view.getRight();
        data.leftPos = view.getLeft();
        data.alignTop = view.getTop();
        data.alignLeft = view.getLeft();
        data.keyType = "nor";
        Log.d(TAG, "collectViewData: txt = "+txt );
        if (txt.equals("esc")){
            data.keyCode = 1;
            data.keyLabel = "Esc";
        }else if (txt.equals("q")){
            data.keyCode = 16;
            data.keyLabel = "q";
        }else if (txt.equals("e")){
            data.keyCode = 18;
            data.keyLabel = "e";
        }else if (txt.equals("dir")){
            // The "dir" row becomes a direction rocker whose four sides carry the w/a/s/d labels
            // and their codes.
            data.keyType = "Dir";
            data.dirT = "w";
            data.dirL = "a";
            data.dirR = "d";
            data.dirB = "s";
            data.dirTCode = 17;
            data.dirLCode = 30;
            data.dirRCode = 32;
            data.dirBCode = 31;
        }else if (txt.equals("m")){
            data.keyCode = 50;
            data.keyLabel = "m";
        }else if (txt.equals("sen")){
            // Codes from 8082 to 8088 are handled by clickAutoView and upFinger on this side; all
            // lower codes are sent as KeyEvent codes.
            data.keyCode = 8088;
            data.keyLabel = getActivity().getString(R.string.svg_wm_keyboard_sensor);
            data.keyType = "state";
        }else if (txt.equals("mouse")){
            data.keyCode = 8086;
            data.keyLabel = getActivity().getString(R.string.svg_wm_keyboard_cursor);
            data.keyType = "state";
        }else if (txt.equals("touch")){
            data.keyCode = 8087;
            data.keyLabel = getActivity().getString(R.string.svg_wm_touch);
            data.keyType = "state";
        }else if (txt.equals("middle")){
            data.keyCode = 8083;
            data.keyLabel = getActivity().getString(R.string.svg_wm_keyboard_mouse_c);
            data.keyType = "state";
        }else if (txt.equals("shift")){
            data.keyCode = 42;
            data.keyLabel = "sh";
            data.keyType = "state";
        }else if (txt.equals("r")){
            data.keyCode = 8082;
            data.keyLabel = getActivity().getString(R.string.svg_wm_keyboard_mouse_r);
        }else if (txt.equals("space")){
            data.keyCode = 57;
            data.keyLabel = "sp";
        }else if (txt.equals("1")){
            data.keyCode = 2;
            data.keyLabel = "1";
        }else if (txt.equals("2")){
            data.keyCode = 3;
            data.keyLabel ="2";
        }else if (txt.equals("3")){
            data.keyCode = 4;
            data.keyLabel = "3";
        }else if (txt.equals("4")){
            data.keyCode = 5;
            data.keyLabel = "4";
        }
        return data;
    }


    /**
     * Builds one view per row. "nor" and "state" rows get a TextView that is sized from the stored
     * bounds, placed by the align margins, and recorded in dynamicViews. "Dir" and "mouse" rows
     * get a 360x360 KeyRockerView at the same margins instead, and their TextView is never added
     * to the layout.
     */
    public void createKewView(AutoKeyboardData data){
        TextView key = new TextView(getActivity());
        String txt = data.keyLabel;
        key.setTag(data);
        key.setTextSize(20);
        key.setLines(1);
        key.setTextColor(getActivity().getResources().getColor(R.color.white_tex));
        key.setGravity(Gravity.CENTER);
        key.setTypeface(typeface);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (data.rightPos-data.leftPos,data.bottomPos-data.topPos);
        params.topMargin = data.alignTop;
        params.leftMargin = data.alignLeft;

        if ("nor".equals(data.keyType)){
            key.setBackground(getResources().getDrawable(R.drawable.shape_auto_key_bg));
            key.setText(txt);
            parentLayout.addView(key,params);
            dynamicViews.add(initViewData(key,"nor",data.keyCode));
        }else if ("state".equals(data.keyType)){
            key.setBackground(getResources().getDrawable(R.drawable.shape_auto_key_bg_circle));
            key.setText(txt);
            parentLayout.addView(key,params);
            dynamicViews.add(initViewData(key,"state",data.keyCode));
            // The sensor key carries the gyro speeds; a stored 0 falls back to 20 for X and 15 for
            // Y.
            if (8088 == data.keyCode){
                if (data.sensorSpeedX == 0){
                    sensorSpeedX = 20;
                }else {
                    sensorSpeedX = data.sensorSpeedX;
                }
                if (data.sensorSpeedY == 0){
                    sensorSpeedY = 15;
                }else {
                    sensorSpeedY = data.sensorSpeedY;
                }
            }
        }

        // The row object itself is the rocker's tag, so pointId on it records which finger holds
        // the rocker, and -1 means free. The same params object also positions parentDirShaker, so
        // the fixed rocker sits where the direction rocker is configured.
        if ("Dir".equals(data.keyType)){
            params.width = 360;
            params.height = 360;
            data.keyCode = 985;
            data.pointId = -1;
            dirRocker = new KeyRockerView(getActivity());
            dirRocker.setTag(data);
            dirRocker.setLabel(data.dirT,data.dirB,data.dirR,data.dirL);
            parentLayout.addView(dirRocker,params);
            dirRocker.setVisibility(View.VISIBLE);
            // The left and right touch areas start listening only once a rocker row exists.
            viewLeft.setOnTouchListener(new touchView());
            viewRight.setOnTouchListener(new touchView());
            parentDirShaker.setTag(data);
            parentDirShaker.setLabel(data.dirT,data.dirB,data.dirR,data.dirL);
            parentDirShaker.setLayoutParams(params);
        }else if ("mouse".equals(data.keyType)){
            params.width = 360;
            params.height = 360;
            data.keyCode = 211;
            data.pointId = -1;
            mouseRocker = new KeyRockerView(getActivity());
            mouseRocker.setTag(data);
            mouseRocker.setMouse("鼠标");
            mouseRocker.setVisibility(View.VISIBLE);
            viewLeft.setOnTouchListener(new touchView());
            viewRight.setOnTouchListener(new touchView());
            parentLayout.addView(mouseRocker,params);
        }
        // The listener is set even on rocker rows, whose TextView is not in the layout.
        key.
        setOnTouchListener(new touchView());
    }

    /**
     * A new bean starts released, with no second tap, and unclaimed (pointId -1).
     */
    public AutoKeyPressBean initViewData(TextView key , String type,int keycode){
        AutoKeyPressBean keyPressBean = new AutoKeyPressBean();
        keyPressBean.press = false;
        keyPressBean.keyId = 0;
        keyPressBean.pointId = -1;
        keyPressBean.key = key;
        keyPressBean.type = type;
        keyPressBean.keycode = keycode;
        return keyPressBean;
    }

    /**
     * Centers the rocker on the finger and stores its top-left in rlPartLeftX/Y, which moveShaker
     * subtracts later. For example, a 360-wide rocker at x=500, y=400 is placed at 320,220.
     * Nothing happens in mouse or touch mode.
     */
    public void showRocker(KeyRockerView keyRocker,float x,float y){
        if (mouseMode||touchMode) return;
        float rockX = x - keyRocker.getWidth()/2 ;
        float rockY = y - keyRocker.getHeight()/2;
        keyRocker.setX(rockX);
        keyRocker.setY(rockY);
        keyRocker.setVisibility(View.VISIBLE);
        rlPartLeftX = rockX;
        rlPartLeftY = rockY;
        keyRocker.down();
    }

    /**
     * Like showRocker, but adds half the root width to the X position, while rlPartRightX keeps
     * the unshifted value that moveShaker subtracts from later event coordinates. For example,
     * with a root 2000 wide, a 360 rocker and x=300, setX is 1120 and rlPartRightX is 120.
     */
    public void showRockerRight(KeyRockerView keyRocker,float x,float y){
        if (mouseMode||touchMode) return;
        float rockX = x - keyRocker.getWidth()/2;
        float rockY = y - keyRocker.getHeight()/2;
        keyRocker.setX(rockX+ rootView.getWidth()/2);
        keyRocker.setY(rockY);
        keyRocker.setVisibility(View.VISIBLE);
        rlPartRightX = rockX;
        rlPartRightY = rockY;
        keyRocker.down();
    }

    /**
     * True while either mouse mode or touch mode is on.
     */
    public boolean activityOperation(){
        return mouseMode || touchMode;
    }

    /**
     * Handles touches passed to this fragment. The first finger is forwarded as a single-pointer
     * touch through fragmentSendTouch. A second finger that lands inside parentDirShaker's global
     * rect drives that rocker. Releasing the second finger recenters the rocker.
     */
    public void fragmentHandler(MotionEvent event){

        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                if (activityPrimaryPointId == -1){
                    activityPrimaryPointId = event.getPointerId(event.getActionIndex());
                    fragmentSendTouch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves the rocker when two fingers are down and the second is claimed, or when
                // only the claimed second finger remains. It uses pointer index 1 in the first
                // case and index 0 when that finger is alone.
                if ((event.getPointerCount()==2 && activitySecondPointId!=-1)||(activitySecondPointId!=-1&&activityPrimaryPointId == -1)){
                    int px = 0;
                    if (event.getPointerCount()==2){
                        px = 1;
                    }
                    parentDirShaker.update(event.getX(px)-parentDirShaker.getLeft(), event.getY(px)-parentDirShaker.getTop());
                    parentDirShaker.moveRocker();
                }
                if (activityPrimaryPointId!=-1){
                    fragmentSendTouch(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the pointer index 1 position is tested; a third finger is ignored.
                if (event.getPointerCount()==2){

                    int moveRockerX = (int) event.getX(1);
                    int moveRockerY = (int) event.getY(1);
                    Rect rect = new Rect();
                    parentDirShaker.getGlobalVisibleRect(rect);
                    if (rect.contains(moveRockerX,moveRockerY)){
                        activitySecondPointId = event.getPointerId(event.getActionIndex());
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (activityPrimaryPointId  == event.getPointerId(event.getActionIndex())){
                    activityPrimaryPointId = -1;
                    fragmentSendTouch(event);
                }else if (event.getPointerCount()==2 || activitySecondPointId == event.getPointerId(event.getActionIndex())){
                    activitySecondPointId = -1;
                    parentDirShaker.down();
                    parentDirShaker.releaseLabel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Clears the ids that dirTouchListener uses and recenters the fixed rocker.
                primaryPointerId = -1;
                secondPointerId = -1;
                parentDirShaker.down();
                parentDirShaker.releaseLabel();
                break;
            case MotionEvent.ACTION_UP:
                if (activityPrimaryPointId  == event.getPointerId(event.getActionIndex())){
                    activityPrimaryPointId = -1;
                    fragmentSendTouch(event);
                }else if (event.getPointerCount()==2 || activitySecondPointId == event.getPointerId(event.getActionIndex())){
                    activitySecondPointId = -1;
                    parentDirShaker.down();
                    parentDirShaker.releaseLabel();
                }
                break;
        }
    }

    /**
     * Turns POINTER_DOWN/POINTER_UP into plain DOWN/UP and rebuilds a one-pointer event at pointer
     * 0's position, so the receiver always sees a single finger.
     */
    public void fragmentSendTouch(MotionEvent event){
        int action;
        if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)  || (event.getActionMasked() == MotionEvent.ACTION_DOWN)) {
            action = MotionEvent.ACTION_DOWN;
        }
        else if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)  || (event.getActionMasked() == MotionEvent.ACTION_UP)) {
            action = MotionEvent.ACTION_UP;
        }
        else {
            action = event.getActionMasked();
        }
        float x = event.getX(0);
        float y = event.getY(0);
        MotionEvent me = MotionEvent.obtain(event.getEventTime(), event.getEventTime(), action, x, y, event.getMetaState());
        fragmentInterface.activityHandleMove(me);
    }

    /**
     * Same action mapping as fragmentSendTouch, but it takes pointer index 1 when two fingers are
     * down, so the second finger is forwarded rather than the rocker finger.
     */
    private void activityHandlerEvent(MotionEvent e) {
        int index;
        int action;
        if ((e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)  || (e.getActionMasked() == MotionEvent.ACTION_DOWN)) {
            action = MotionEvent.ACTION_DOWN;
        }
        else if ((e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)  || (e.getActionMasked() == MotionEvent.ACTION_UP)) {
            action = MotionEvent.ACTION_UP;
        }
        else {
            action = e.getActionMasked();
        }
        if (e.getPointerCount() == 2) {
            index = 1;
        } else {
            index = 0;
        }

        float x = e.getX(index);
        float y = e.getY(index);
        if (touchMode){
            // In touch mode the rocker-local point is shifted into the game area. For example,
            // with the rocker at left 100 and top 50, 60dp equal to 180 px, and a touch at
            // (30,40), the event is sent at (310,90).
            x = x+ (parentDirShaker.getLeft()+ StringUtils.dip2px(getActivity(),60));//偏移可以操作的游戏屏幕
            y =y + parentDirShaker.getTop();
        }
        MotionEvent me = MotionEvent.obtain(e.getEventTime(), e.getEventTime(), action, x, y, e.getMetaState());
        fragmentInterface.activityHandleMove(me);
    }

    /**
     * Lets go of every pressed key. Keys from 8082 to 8088 are cleared locally, and the mouse
     * buttons and the gyro among them are also lifted through upFinger. All other
     * codes get a key-up. Afterwards both rockers are hidden.
     */
    private void cancelAutoKeyState() {
        for (int i = 0; i <dynamicViews.size() ; i++) {
            if (dynamicViews.get(i).press){
                if ("nor".equals(dynamicViews.get(i).type)){
                    dynamicViews.get(i).key.setBackgroundResource(R.drawable.shape_auto_key_bg);
                }else {
                    dynamicViews.get(i).key.setBackgroundResource(R.drawable.shape_auto_key_bg_circle);
                }
                //模拟松开逻辑
                if (dynamicViews.get(i).keycode>8081&&dynamicViews.get(i).keycode<=8088){
                    dynamicViews.get(i).press = false;
                    dynamicViews.get(i).pointId = -1;
                    // Only the mouse buttons and the gyro need an upFinger call here. 8086 and
                    // 8087 are only unlatched, so mouseMode and touchMode keep their values.
                    if (dynamicViews.get(i).keycode<=8085||dynamicViews.get(i).keycode==8088){
                        upFinger(dynamicViews.get(i).keycode);
                    }
                }else {
                    // Every other pressed key gets a key-up, so no key stays held on the receiving
                    // side.
                    MaxviewerCommunicator.communicator.KeyEvent(false, dynamicViews.get(i).keycode, false, false, false);
                }
                dynamicViews.get(i).press = false;
                dynamicViews.get(i).pointId = -1;
            }
        }
        if (dirRocker!=null){
            dirRocker.setVisibility(View.INVISIBLE);
        }
        if (mouseRocker!=null){
            mouseRocker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drives every visible rocker whose claimed pointer appears in this event. It returns early
     * only when both rockers exist and both are hidden. The rocker's position is relative to the
     * stored top-left: the right origin is used when the rocker's alignLeft is past half the root
     * width plus 60dp, the same line isPointInsideView uses.
     */
    public void moveShaker(MotionEvent event){
        AutoKeyboardData moveDirTag = null;
        AutoKeyboardData moveMouseTag = null;
        if (dirRocker!=null){
            moveDirTag = (AutoKeyboardData) dirRocker.getTag();
        }
        if (mouseRocker!=null){
            moveMouseTag = (AutoKeyboardData) mouseRocker.getTag();
        }
        if (
                (mouseRocker != null && mouseRocker.getVisibility()!=View.VISIBLE)
                        &&
                        (dirRocker != null && dirRocker.getVisibility()!=View.VISIBLE)
        ) return;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (dirRocker!=null && moveDirTag.pointId == event.getPointerId(i) &&
                    dirRocker.getVisibility()== View.VISIBLE){
                float x;
                float y  ;
                // The side is chosen from the rocker's configured position, not from where the
                // finger is.
                if (moveDirTag.alignLeft > rootView.getWidth()/2+ StringUtils.dip2px(getActivity(),60)){
                    x = event.getX(i) -rlPartRightX;
                    y = event.getY(i) - rlPartRightY;
                }else {
                    x = event.getX(i) -rlPartLeftX ;
                    y = event.getY(i)  - rlPartLeftY ;
                }
                dirRocker.update(x, y );
                dirRocker.moveRocker();
            }
            if (mouseRocker!=null&&mouseRocker.getVisibility()==View.VISIBLE &&
                    moveMouseTag.pointId == event.getPointerId(i)){
                float x;
                float y ;
                if (moveMouseTag.alignLeft > rootView.getWidth()/2+ StringUtils.dip2px(getActivity(),60)){
                    x = event.getX(i) -rlPartRightX;
                    y = event.getY(i) - rlPartRightY;
                }else {
                    x = event.getX(i) -rlPartLeftX ;
                    y = event.getY(i)  - rlPartLeftY ;
                }
                mouseRocker.update(x, y);
                // mouseSpeed scales the delta, and 0 means 1.
                float m = 1.0f;
                if (0.0f != moveMouseTag.mouseSpeed){
                    m = moveMouseTag.mouseSpeed;
                }
                // The delta is measured from the landing point and halved. For example, landing at
                // (400,300), now at (460,280), with speed 2, sends moveX 60 and moveY -20.
                moveX = (int) ((event.getX(i) - downX) * 0.5 * m);
                moveY = (int) ( ( (event.getY(i) - downY)* 0.5 ) * m );
                MaxviewerCommunicator.communicator.MouseRelativeEvent(moveX,moveY, ButtonMask);
                // If the last send was under 20 ms ago, the pending repeat is pushed back.
                // Otherwise a fresh Timer starts the repeat chain, so a finger held still keeps
                // sending the same delta.
                if (System.currentTimeMillis()- moveTime < 20){
                    restartTimer();
                }else {
                    synchronized (this) {
                        timer = new Timer();
                        timerTask = new MouseTimerTask();
                        timer.schedule(timerTask,20);
                    }
                }
                moveTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Handles a finger landing. A key under it is pressed and claims the pointer; otherwise the
     * free rocker on that side of the screen claims it. Returns true when something claimed the
     * touch. From API 29, raw screen coordinates are compared with global rects; before that,
     * view-local coordinates are shifted by the raw offset of the first pointer.
     */
    public boolean isPointInsideView(MotionEvent event) {
        int dowX,dowY;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dowX = (int) event.getRawX(event.getActionIndex());
            dowY = (int) event.getRawY(event.getActionIndex());
        }else {
            // Before API 29 there is no per-pointer raw position, so pointer 0's raw-minus-local
            // offset is added. For example, pointer 0 at local 100 and raw 1100, with the new
            // pointer at local 300, gives 1300.
            dowX = (int) (event.getX(event.getActionIndex()) + event.getRawX() - event.getX());
            dowY = (int) (event.getY(event.getActionIndex()) + event.getRawY() - event.getY());
        }

        Log.e(TAG, "dowX ,dowY = "+"( "+dowX+" , "+dowY+" )" );
        // 先获取要判断的控件在屏幕上的位置和大小
        int pointerid = event.getPointerId(event.getActionIndex());
        // Only the first key whose rect contains the point is used.
        for (int i = 0; i < dynamicViews.size(); i++) {
            Rect viewRect = new Rect();
            dynamicViews.get(i).key.getGlobalVisibleRect(viewRect);
            // 判断当前点是否在控件范围内
            if (viewRect.contains(dowX,dowY)) {
                TextView textView = dynamicViews.get(i).key;
                AutoKeyboardData data = (AutoKeyboardData) textView.getTag();
                // A normal key shows pressed, claims the pointer, and sends its press right away.
                if (data.keyType.equals("nor")){
                    textView.setBackgroundResource(R.drawable.shape_auto_key_bg_press);
                    dynamicViews.get(i).press = true;
                    dynamicViews.get(i).pointId = pointerid;
                    clickAutoView(data.keyCode);
                }else if (data.keyType.equals("state")){
                    textView.setBackgroundResource(R.drawable.shape_auto_key_bg_circle_press);
                    dynamicViews.get(i).pointId = pointerid;
                    // A state key latches: the first tap sets press, and the second sets press2.
                    // releasePressState unlatches only when both are set, so the key toggles on
                    // one tap and off the next.
                    if (dynamicViews.get(i).press){
                        dynamicViews.get(i).press2 = true;
                    }else {
                        dynamicViews.get(i).press = true;
                    }
                    clickAutoView(data.keyCode);
                }
                return true;
            }
        }
        // Landing past half the root width plus 60dp looks for a free rocker on the right half,
        // with the direction rocker checked first.
        if (dowX>rootView.getWidth()/2+ StringUtils.dip2px(getActivity(),60)){
            if (dirRocker!=null && dirRocker.getLeft()> rootView.getWidth()/2){
                AutoKeyboardData data = (AutoKeyboardData) dirRocker.getTag();
                if (data.pointId == -1){
                    data.pointId = pointerid;
                    dirRocker.setTag(data);
                    showRockerRight(dirRocker,event.getX(event.getActionIndex()),event.getY(event.getActionIndex()));
                    return true;
                }
            }
            if (mouseRocker!= null && mouseRocker.getLeft()> rootView.getWidth()/2){
                AutoKeyboardData data = (AutoKeyboardData) mouseRocker.getTag();
                if (data.pointId == -1){
                    data.pointId = pointerid;
                    mouseRocker.setTag(data);
                    // Claiming the mouse rocker stores the landing point as the zero of the mouse
                    // delta. No true is returned after this, so the method ends with false.
                    downX = (int) event.getX(event.getActionIndex());
                    downY = (int) event.getY(event.getActionIndex());
                    showRockerRight(mouseRocker,downX,downY);
                    timerTask = new MouseTimerTask();
                }
            }
        }else {

            // Otherwise it looks for a free rocker on the left half, by the same rules.
            if (dirRocker!=null && dirRocker.getLeft()< rootView.getWidth()/2){
                AutoKeyboardData data = (AutoKeyboardData) dirRocker.getTag();
                if (data.pointId == -1){
                    data.pointId = pointerid;
                    dirRocker.setTag(data);
                    showRocker(dirRocker,event.getX(event.getActionIndex()),event.getY(event.getActionIndex()));
                    return true;
                }
            }
            if (mouseRocker!= null && mouseRocker.getLeft()< rootView.getWidth()/2){
                AutoKeyboardData data = (AutoKeyboardData) mouseRocker.getTag();
                if (data.pointId == -1){
                    data.pointId = pointerid;
                    mouseRocker.setTag(data);
                    downX = (int) event.getX(event.getActionIndex());
                    downY = (int) event.getY(event.getActionIndex());
                    showRocker(mouseRocker,downX,downY);
                    timerTask = new MouseTimerTask();
                }
            }
        }
        return false;
    }

    /**
     * Releases whatever the lifted pointer holds. A pressed "nor" key is released with upFinger. A
     * "state" key is released only on the tap that set press2; a first tap falls through, so the
     * key stays latched. After the keys, the direction rocker and then the mouse rocker are freed
     * if this pointer claimed them.
     */
    public void releasePressState(int pointerId){
        for (int i = 0; i <dynamicViews.size() ; i++) {
            if (pointerId == dynamicViews.get(i).pointId&&dynamicViews.get(i).press){
                String type = ((AutoKeyboardData)dynamicViews.get(i).key.getTag()).keyType;
                int keyCode = ((AutoKeyboardData)dynamicViews.get(i).key.getTag()).keyCode;
                if (type.equals("nor")){
                    dynamicViews.get(i).key.setBackgroundResource(R.drawable.shape_auto_key_bg);
                    dynamicViews.get(i).press = false;
                    upFinger(keyCode);
                    return;
                }else if (type.equals("state")){
                    if (dynamicViews.get(i).press &&dynamicViews.get(i).press2 ){
                        dynamicViews.get(i).key.setBackgroundResource(R.drawable.shape_auto_key_bg_circle);
                        dynamicViews.get(i).press = false;
                        dynamicViews.get(i).press2 = false;
                        upFinger(keyCode);
                        return;
                    }
                }
            }
        }
        if (dirRocker!=null && dirRocker.getVisibility() == View.VISIBLE){
            AutoKeyboardData data = (AutoKeyboardData) dirRocker.getTag();
            if (data.pointId == pointerId){
                // Freeing the direction rocker resets its labels, clears the claim and hides it;
                // the method returns here.
                dirRocker.releaseLabel();
                data.pointId = -1;
                dirRocker.setTag(data);
                dirRocker.setVisibility(View.INVISIBLE);
                return;
            }
        }
        if (mouseRocker!=null&&mouseRocker.getVisibility() == View.VISIBLE){
            AutoKeyboardData data = (AutoKeyboardData) mouseRocker.getTag();
            if (data.pointId == pointerId){
                mouseRocker.setVisibility(View.INVISIBLE);
                data.pointId = -1;
                mouseRocker.setTag(data);
                // Stops the repeated mouse sends. downX and downY are reset only when this
                // pointer held the mouse rocker.
                synchronized (this) {
                    timerTask.cancel();
                }
                downX = 0;
                downY = 0;
            }
        }
    }

    /**
     * Acts on a key press. Codes 8081 to 8085 set a mouse-button bit and send a zero-move event so
     * the button change goes out alone. For example, a mask of 0 after 8082 becomes 0x8, and after
     * 8081 becomes 0xA. 8086 and 8087 switch to mouse or touch mode: each hides the rockers,
     * unlatches the other mode key, and passes soft type 1 or 2. 8088 starts the gyroscope. Every
     * other code is sent as a key-down.
     */
    public void clickAutoView(int keyCode) {
        if (keyCode > 8080 && keyCode <= 8088){
            if (keyCode == 8081){
                ButtonMask |= 0x2;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keyCode == 8082){
                ButtonMask |= 0x8;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keyCode == 8083){
                ButtonMask |= 0x4;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keyCode == 8084){
                ButtonMask |= 0x20;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keyCode == 8085){
                ButtonMask |= 0x10;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keyCode == 8086){//模式鼠标键位
                hideShaker();
                releaseKey(8087);
                fragmentInterface.changeSoftType(1);
                mouseMode = true;
                touchMode = false;
            }else if (keyCode == 8087){//模式触屏
                hideShaker();
                releaseKey(8086);
                fragmentInterface.changeSoftType(2);
                touchMode = true;
                mouseMode = false;
            }else if (keyCode == 8088){//传感键位
                if (gyroscopeSensor!=null)
                    sensorManager.registerListener(gyroscopeListener,gyroscopeSensor,SensorManager.SENSOR_DELAY_NORMAL);
            }
        }else {
            MaxviewerCommunicator.communicator.KeyEvent(true, keyCode, false, false, false);
        }
    }

    /**
     * Hides both movable rockers and frees their claimed pointers. When a direction rocker exists,
     * it shows the fixed parentDirShaker so direction input stays available in mouse or touch
     * mode.
     */
    private void hideShaker(){
        if (mouseRocker != null) {
            mouseRocker.setVisibility(View.INVISIBLE);
            AutoKeyboardData data = (AutoKeyboardData) mouseRocker.getTag();
            data.pointId = -1;
            mouseRocker.setTag(data);
        }
        if (dirRocker != null) {
            dirRocker.setVisibility(View.INVISIBLE);
            AutoKeyboardData data = (AutoKeyboardData) dirRocker.getTag();
            data.pointId = -1;
            dirRocker.setTag(data);
        }
        if (dirRocker!=null)
            parentDirShaker.setVisibility(View.VISIBLE);
    }

    /**
     * Resets every bean with this code to released and unclaimed and restores its look, without
     * sending any event.
     */
    private void releaseKey(int keycode) {
        for (int i = 0; i < dynamicViews.size() ; i++) {
            if (dynamicViews.get(i).keycode == keycode){
                dynamicViews.get(i).press = false;
                dynamicViews.get(i).press2 = false;
                dynamicViews.get(i).pointId = -1;
                dynamicViews.get(i).key.setBackgroundResource(R.drawable.shape_auto_key_bg_circle);
            }
        }
    }

    /**
     * Undoes clickAutoView. Button codes clear their bit, for example 0xA becomes 0x2 after 8082.
     * 8086 leaves mouse mode and sets soft type 2. 8087 leaves touch mode without changing the
     * soft type. Both call showMouseRocker. 8088 stops the gyroscope. Every other code is sent as
     * a key-up.
     */
    public void upFinger(int keycode){
        if (keycode > 8080 && keycode <= 8088){
            if (keycode == 8081){
                ButtonMask &= ~0x2;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keycode == 8082){
                ButtonMask &= ~0x8;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keycode == 8083){
                ButtonMask &= ~0x4;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keycode == 8084){
                ButtonMask &= ~0x20;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keycode == 8085){
                ButtonMask &= ~0x10;
                MaxviewerCommunicator.communicator.MouseRelativeEvent(0,0, ButtonMask);
            }else if (keycode == 8086){
                mouseMode = false;
                showMouseRocker();
                fragmentInterface.changeSoftType(2);
            }else if (keycode == 8087){//模式触屏
                touchMode = false;
                showMouseRocker();
            }else if (keycode == 8088){//传感键位
                sensorManager.unregisterListener(gyroscopeListener);
            }
        }else {
            MaxviewerCommunicator.communicator.KeyEvent(false, keycode, false, false, false);
        }
    }

    /**
     * Runs on the Timer thread. It resends the last delta only if the mouse rocker is visible and
     * more than 20 ms have passed, then schedules itself again. The chain stops when the rocker is
     * hidden, the task is cancelled, or a run comes within 20 ms of the last send.
     */
    class MouseTimerTask extends TimerTask {

        @Override
        public void run() {
            long time = System.currentTimeMillis()-moveTime;
            if ((mouseRocker != null) && mouseRocker.getVisibility() ==  View.VISIBLE
                    && time > 20) {
                MaxviewerCommunicator.communicator.MouseRelativeEvent(moveX, moveY, ButtonMask);
                moveTime = System.currentTimeMillis();
                restartTimer();
            }
        }
    }

    /**
     * Synchronized on the fragment, like the other timer swaps. purge drops cancelled tasks from
     * the timer's queue before the next one is queued 20 ms out.
     */
    public synchronized void restartTimer() {
        timerTask.cancel();
        timerTask = new MouseTimerTask();
        timer.purge();
        timer.schedule(timerTask, 20);
    }

    /**
     * Only hides the fixed parentDirShaker, and only when neither mouse nor touch mode is on.
     */
    public void showMouseRocker() {
        if (mouseMode || touchMode){
            return;
        }
        parentDirShaker.setVisibility(View.INVISIBLE);
    }

    /**
     * Gyro values are in rad/s and are converted to deg/s, scaled by 0.7 and the speed. For
     * example, 0.1 rad/s on X with speed 20 gives about 80 px. Samples within 20 ms of the last
     * send are dropped.
     */
    private final SensorEventListener gyroscopeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long timeNow = System.currentTimeMillis();
            double x,y,z;
            x = event.values[0] * (180 / Math.PI)*0.7;
            y = event.values[1] * (180 / Math.PI)*0.7;
            x *= sensorSpeedX;
            y *= sensorSpeedY;
            z = event.values[2];
            if (timeNow - sensorTime > 20){
                 sensorTime = timeNow;
                 MaxviewerCommunicator.communicator.MouseRelativeEvent((int)x,(int)y, ButtonMask);
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    class clickView implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int view = v.getId();
            cancelAutoKeyState();
            if (view==R.id.tv_close_auto){
                fragmentInterface.closeAutoKey();
                sensorManager.unregisterListener(gyroscopeListener);
            }else if (view== R.id.tv_edit_auto){
                fragmentInterface.editAutoKey(2);
            }
        }
    }

    //方向遥杆
    class dirTouchListener implements View.OnTouchListener {

        /**
         * The first finger on parentDirShaker moves it at its own coordinates. A second finger, or
         * any finger while no first finger is held, is forwarded through activityHandlerEvent. It
         * returns true, so this view keeps every touch it gets.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    if (primaryPointerId == -1){
                        primaryPointerId = event.getPointerId(event.getActionIndex());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount()==2 || primaryPointerId == -1){ //两个手指或没有主手指时 再往里面分发事件
                        activityHandlerEvent(event);
                    }
                    if (primaryPointerId!=-1){
                        // The first finger is read at index 0, which assumes it is still the first
                        // pointer in the event.
                        parentDirShaker.update(event.getX(0), event.getY(0));
                        parentDirShaker.moveRocker();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount()==2){
                        secondPointerId = event.getPointerId(event.getActionIndex());
                        activityHandlerEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (primaryPointerId  == event.getPointerId(event.getActionIndex())){
                        primaryPointerId = -1;
                        parentDirShaker.down();
                        parentDirShaker.releaseLabel();
                    }else if (event.getPointerCount()==2 || secondPointerId == event.getPointerId(event.getActionIndex())){
                        activityHandlerEvent(event);
                        secondPointerId = -1;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    primaryPointerId = -1;
                    secondPointerId = -1;
                    parentDirShaker.down();
                    parentDirShaker.releaseLabel();
                    break;
                case MotionEvent.ACTION_UP:
                    if (primaryPointerId  == event.getPointerId(event.getActionIndex())){
                        primaryPointerId = -1;
                        parentDirShaker.down();
                        parentDirShaker.releaseLabel();
                    }else if (event.getPointerCount()==2 || secondPointerId == event.getPointerId(event.getActionIndex())){
                        activityHandlerEvent(event);
                        secondPointerId = -1;
                    }
                    break;
            }
            return true;
        }
    }


    /**
     * 左右view 控制遥杆
     */
    class touchView implements View.OnTouchListener{
        /**
         * Routes left and right area touches to the key and rocker handlers. An unclaimed landing
         * returns false in mouse or touch mode, and a false on ACTION_DOWN makes Android send the
         * rest of that gesture elsewhere. Otherwise it returns true and keeps the touch.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();
            int eventaction = action & MotionEvent.ACTION_MASK;
            boolean create = false;
            int x = (int) event.getX(event.getActionIndex());
            int y = (int) event.getY(event.getActionIndex());
            Log.e(TAG, "onTouch: xy ( "+x+","+y +")" );
            switch (eventaction){
                case MotionEvent.ACTION_DOWN:
                    create = isPointInsideView(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    releasePressState(event.getPointerId(event.getActionIndex()));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are handled only once a rocker exists.
                    if (mouseRocker!=null|| dirRocker!=null)
                    moveShaker(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    create = isPointInsideView(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture releases every held key and hides the rockers.
                    cancelAutoKeyState();
                    break;
                case MotionEvent.ACTION_UP:
                    releasePressState(event.getPointerId(event.getActionIndex()));
                    break;
            }
            if (create){
                return true;
            }else {
                if (touchMode||mouseMode){
                    return false;
                }
            }
            return true;
        }
    }
}
