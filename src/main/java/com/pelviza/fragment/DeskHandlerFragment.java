/*
 * Turns a touch area into an on-screen gamepad whose button presses, releases and thumb-stick
 * movements are forwarded through MaxviewerCommunicator.communicator.gamepad under one device id.
 * A touch listener on the game area sends every pointer event to viewTouch. On touch-down it
 * hit-tests the buttons in a fixed order. On lift it looks up which control the lifting finger
 * holds. A touch that lands on no button opens a floating rocker on that half of the area. Pressed
 * state lives in keyList, one entry per control tagged with the touching pointer id, and the down,
 * up, move and cancel paths all use it. Rocker hiding is delayed 110 ms through a Handler so that
 * a quick second tap on the same side can become a thumb-stick press.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelviza.Interface.DeskHandlerInterface;
import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.bean.GameKeyStateBean;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.maxviewer.Utils;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.GameRockerView;

import java.util.ArrayList;

/**
 * Used as a static singleton by newInstance, so keyList, the LS/RS latch flags and the release
 * timestamps last as long as that one instance does.
 */
public class DeskHandlerFragment extends Fragment {
    private String TAG = "DeskHandlerFragment";
    /**
     * Passed as the device argument on every gamepad call in this class, including the rockers'
     * setGamepadDevice.
     */
    private final int GAME_PAD_DEVICE_ID = 255;
    /**
     * Shared instance returned by newInstance until releaseFragment clears it.
     */
    private static DeskHandlerFragment fragment;
    /**
     * Static, so the edit and finish buttons reach the callbacks passed to the most recent
     * newInstance call, whichever instance is on screen.
     */
    private static DeskHandlerInterface handlerInterface;

    private ImageView ivKeyA, ivKeyB, ivKeyX, ivKeyY, ivKeyTop, ivKeyDown, ivKeyLeft,
            ivKeyRight, keyLb, keyLt, keyRb, keyRs, keyLs, keyRt, keyBack, keyStart, ivEdit, ivFinish;
    private GameRockerView leftRocker, rightRocker;
    private RelativeLayout gameItem, rlDir;
    /**
     * Press state for each control. Indexes 0 and 1 must stay the left and right rockers, because
     * rockerMove and upFinger read those two by position.
     */
    private ArrayList<GameKeyStateBean> keyList;

    /**
     * Top-left corner each rocker was moved to at touch-down. rockerMove measures finger offsets
     * from these corners, not from the rocker's centre.
     */
    private float rlPartLeftX, rlPartRightX, rlPartLeftY, rlPartRightY;

    /**
     * Latched toggles for the LS and RS keys. Each tap flips them, so a stick press stays held
     * until the same key is tapped again.
     */
    private boolean lsPressFlag;
    private boolean rsPressFlag;
    /**
     * Labels compared with GameKeyInfoData.labe in layoutView to decide which view a stored layout
     * row belongs to.
     */
    private final String btnLt = "lt";
    private final String btnLb = "lb";
    private final String btnRt = "rt";
    private final String btnRb = "rb";
    private final String btnRs = "rs";
    private final String btnLs = "ls";
    private final String btnDir = "direction";
    private final String btnA = "btnA";
    private final String btnB = "btnB";
    private final String btnX = "btnX";
    private final String btnY = "btnY";
    private final String btnStart = "btnStart";
    private final String btnBack = "btnBack";

    /**
     * Set to the d-pad up or down view id when one of those is pressed; no other shown code writes
     * it.
     */
    int viewId = 0;

    /**
     * Time in ms of the last left or right rocker release. It starts at 0, so currentTimeMillis
     * minus it is far above 110 and the first touch never counts as a quick second tap.
     */
    private long leftRockerDown = 0;
    private long rightRockerDown = 0;

    /**
     * Builds the instance only on the first call and returns that same instance afterwards. It
     * still replaces the static callback with the new handler argument every time. Call
     * releaseFragment first to get a fresh instance.
     */
    public static DeskHandlerFragment newInstance(DeskHandlerInterface handler) {
        if (null == fragment) {
            fragment = new DeskHandlerFragment();
        }
        handlerInterface = handler;
        return fragment;
    }

    /**
     * Kept public and empty because the framework re-creates fragments through the no-argument
     * constructor.
     */
    public DeskHandlerFragment() {
    }

    /**
     * Drops the singleton so the next newInstance call builds a new fragment. The static
     * handlerInterface keeps its current value.
     */
    public static void releaseFragment() {
        if (fragment != null) {
            fragment = null;
        }
    }

    // Hides a rocker some time after its finger was lifted (127 = right, 128 = left)
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On message 127 or 128, the rocker's keyList entry is reset to unpressed with pointer
            // -1, the rocker is hidden and its stick is sent to 0,0. downByPosition cancels a
            // pending message with removeMessages when a quick second tap arrives first. The
            // no-argument Handler runs these on the looper of the thread that constructs the
            // fragment.
            switch (msg.what) {
                case 127:
                    updateKeyState(new GameKeyStateBean(R.id.right_rocker, -1, false));
                    rightRocker.setVisibility(View.INVISIBLE);
                    MaxviewerCommunicator.communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, 0, 0);
                    break;
                case 128:
                    updateKeyState(new GameKeyStateBean(R.id.left_rocker, -1, false));
                    leftRocker.setVisibility(View.INVISIBLE);
                    MaxviewerCommunicator.communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, 0, 0);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_desk_handler, container, false);
        // initView runs first so the views exist. keyList is built afterwards and is only read
        // once touches arrive.
        initView(view);
        initKeyList();
        return view;
    }


    /**
     * Returns the parent only when it is itself a View. At the top of the hierarchy, or for a
     * detached view, it returns null, which ends the ancestor walks in getScalelX and getScalelY.
     */
    public static ViewGroup getParent(View view) {
        if (view == null) {
            return null;
        }
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View) {
            return (ViewGroup) viewParent;
        } else {
            return null;
        }
    }

    private void initView(View view) {


        ivKeyA = view.findViewById(R.id.iv_key_a);
        ivKeyB = view.findViewById(R.id.iv_key_b);
        ivKeyX = view.findViewById(R.id.iv_key_x);
        ivKeyY = view.findViewById(R.id.iv_key_y);
        ivKeyTop = view.findViewById(R.id.key_top);
        ivKeyDown = view.findViewById(R.id.key_bottom);
        ivKeyLeft = view.findViewById(R.id.key_left);
        ivKeyRight = view.findViewById(R.id.key_right);
        keyLb = view.findViewById(R.id.iv_key_lb);
        keyLt = view.findViewById(R.id.iv_key_lt);
        keyRb = view.findViewById(R.id.iv_key_rb);
        keyRt = view.findViewById(R.id.iv_key_rt);
        keyBack = view.findViewById(R.id.key_back);
        keyStart = view.findViewById(R.id.key_start);
        leftRocker = view.findViewById(R.id.left_rocker);
        rightRocker = view.findViewById(R.id.right_rocker);


        gameItem = view.findViewById(R.id.rl_game_parent);
        rlDir = view.findViewById(R.id.rl_dir);
        keyRs = view.findViewById(R.id.iv_key_rs);
        keyLs = view.findViewById(R.id.iv_key_ls);

        // Both rockers get the same gamepad object and device id; only the boolean differs between
        // them.
        leftRocker.setGamepadDevice(MaxviewerCommunicator.communicator.gamepad, GAME_PAD_DEVICE_ID, true);
        rightRocker.setGamepadDevice(MaxviewerCommunicator.communicator.gamepad, GAME_PAD_DEVICE_ID, false);
        // Returning true claims the touch-down, so the game area goes on receiving every later
        // move, pointer-down and up event of the gesture. All button hit-testing happens through
        // this listener, not through listeners on the buttons.
        gameItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewTouch(event);
                return true;
            }
        });

        //初始化编辑
        ivEdit = view.findViewById(R.id.iv_edit_handler);
        ivFinish = view.findViewById(R.id.iv_finish_handler);

        ivFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives a short vibration as feedback before control passes to the host.
                StringUtils.gamepadVibrate(getActivity(), 20, 20, 100);
                handlerInterface.closeHandler();
            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.gamepadVibrate(getActivity(), 20, 20, 100);
                handlerInterface.editHandler(2);
            }
        });

        // Loads the layout rows saved under "deskCommon". When none are stored, every view keeps
        // its position from the inflated XML.
        DBSQLManager dbManager = DBSQLManager.getDBManager(getActivity());
        viewList = dbManager.queryGameView("deskCommon");
        if(viewList.size() > 0) {
            layoutView();
        }
    }

    /**
     * initView replaces this with the query result; the initial empty list matters only before
     * that call.
     */
    private ArrayList<GameKeyInfoData> viewList = new ArrayList<>();
    
    /**
     * Each row whose label matches a constant repositions one view, and rows with any other label
     * are ignored. If two rows share a label, the later one wins, because reDrawView sets fresh
     * layout params each time.
     */
    private void layoutView(){
        for (int i = 0; i < viewList.size(); i++) {
            GameKeyInfoData gameKeyInfoData = viewList.get(i);
            if(btnLt.equals(gameKeyInfoData.labe)){
                reDrawView(keyLt, gameKeyInfoData);
            }else if(btnLb.equals(gameKeyInfoData.labe)){
                reDrawView(keyLb, gameKeyInfoData);
            }else if(btnRt.equals(gameKeyInfoData.labe)){
                reDrawView(keyRt, gameKeyInfoData);
            }else if(btnRb.equals(gameKeyInfoData.labe)){
                reDrawView(keyRb, gameKeyInfoData);
            }else if(btnA.equals(gameKeyInfoData.labe)){
                reDrawView(ivKeyA, gameKeyInfoData);
            }else if(btnB.equals(gameKeyInfoData.labe)){
                reDrawView(ivKeyB, gameKeyInfoData);
            }else if(btnX.equals(gameKeyInfoData.labe)){
                reDrawView(ivKeyX, gameKeyInfoData);
            }else if(btnY.equals(gameKeyInfoData.labe)){
                reDrawView(ivKeyY, gameKeyInfoData);
            }else if(btnBack.equals(gameKeyInfoData.labe)){
                reDrawView(keyBack, gameKeyInfoData);
            }else if(btnStart.equals(gameKeyInfoData.labe)){
                reDrawView(keyStart, gameKeyInfoData);
            }else if(btnLs.equals(gameKeyInfoData.labe)){
                reDrawView(keyLs, gameKeyInfoData);
            }else if(btnRs.equals(gameKeyInfoData.labe)){
                reDrawView(keyRs, gameKeyInfoData);
            }else if(btnDir.equals(gameKeyInfoData.labe)){
                reDrawView(rlDir, gameKeyInfoData);
            }
        }
    }

    /**
     * Appends 18 entries, each created with -1 and false, and the first two must be the rockers.
     * Calling it again on the kept singleton, such as on a second onCreateView, appends another
     * 18. updateKeyState then changes every copy, while thumbState and upFinger stop at the first
     * match.
     */
    public void initKeyList() {
        if (null == keyList)
            keyList = new ArrayList<>();

        keyList.add(new GameKeyStateBean(R.id.left_rocker, -1, false));
        keyList.add(new GameKeyStateBean(R.id.right_rocker, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_lt, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_lb, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_top, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_bottom, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_left, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_right, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_back, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_rt, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_rb, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_a, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_y, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_x, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_b, -1, false));
        keyList.add(new GameKeyStateBean(R.id.key_start, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_rs, -1, false));
        keyList.add(new GameKeyStateBean(R.id.iv_key_ls, -1, false));
    }

    /**
     * ACTION_MASK strips the pointer-index bits, so secondary-pointer actions also match their
     * cases.
     */
    public void viewTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            // The first finger and every later finger take the same path. getActionIndex picks the
            // pointer that changed, and its id is stored so that its later moves and its lift can
            // be matched.
            case MotionEvent.ACTION_POINTER_DOWN:
                final int downIndex = event.getActionIndex();
                downByPosition(event.getPointerId(downIndex), event.getX(downIndex), event.getY(downIndex));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                upFinger(event);
                break;
            // A move event carries every active pointer, so rockerMove checks them all.
            case MotionEvent.ACTION_MOVE:
                rockerMove(event);
                break;
            // A cancel brings no per-finger lift, so every control is released at once.
            case MotionEvent.ACTION_CANCEL:
                Log.e(TAG, "ACTION_CANCEL ---  " + event.getActionIndex());
                releaseKeys();
                break;
            default:
                break;
        }
    }

    /**
     * Matches on keyId only and overwrites press and pointId on every matching entry, not just the
     * first.
     */
    private void updateKeyState(GameKeyStateBean keyStateBean) {
        for (int i = 0; i < keyList.size(); i++) {
            if (keyStateBean.keyId == keyList.get(i).keyId) {
                keyList.get(i).press = keyStateBean.press;
                keyList.get(i).pointId = keyStateBean.pointId;
            }
        }
    }

    /**
     * Sets the double-click mark on the first entry with this id. upFinger reads it back through
     * isDoubleClick to decide whether a stick release must also send thumb-up.
     */
    private void thumbState(int id, boolean is) {
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).keyId == id) {
                keyList.get(i).setDoubleClick(is);
                break;
            }
        }
    }

    /**
     * Does nothing while neither rocker is showing.
     */
    private void rockerMove(MotionEvent event) {
        if (leftRocker.getVisibility() == View.VISIBLE || rightRocker.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                // Index 0 is the left rocker. Only the pointer that opened it steers it, so other
                // fingers moving over buttons leave the stick alone.
                if (keyList.get(0).press) {
                    if (keyList.get(0).pointId == event.getPointerId(i)) {

                        // Offset from the rocker's top-left corner. Example: a 200x200 rocker
                        // opened by a touch at (300, 400) sits at (200, 300). The finger at its
                        // starting point then gives dx = 100, dy = 100, and dragging it 30 px
                        // right gives dx = 130.
                        float dx = event.getX(i) - rlPartLeftX;
                        float dy = event.getY(i) - rlPartLeftY;

                        leftRocker.update(dx, dy);

                    }
                }
                // Same handling for index 1, the right rocker, measured from rlPartRightX and
                // rlPartRightY.
                if (keyList.get(1).press) {
                    if (keyList.get(1).pointId == event.getPointerId(i)) {

                        float dx = event.getX(i) - rlPartRightX;
                        float dy = event.getY(i) - rlPartRightY;

                        rightRocker.update(dx, dy);
                    }
                }
            }
        }

    }

    /**
     * Centres the rocker on the touch and records its top-left corner in the left-side origin
     * fields. getWidth()/2 is integer division, so a 201 px wide rocker is shifted by 100.
     * rockerMove reads these fields only for the left rocker, so this is meant for leftRocker.
     */
    public void showRocker(final GameRockerView rocker, float x, float y) {
        float finalX = x - rocker.getWidth() / 2;
        float finalY = y - rocker.getHeight() / 2;
        rocker.setX(finalX);
        rocker.setY(finalY);
        rocker.setVisibility(View.VISIBLE);
        rlPartLeftX = finalX;
        rlPartLeftY = finalY;

        rocker.down();
    }

    /**
     * Right-side counterpart; it stores the corner in rlPartRightX and rlPartRightY for
     * rockerMove.
     */
    public void showRockerRight(final GameRockerView rocker, float x, float y) {
        float finalX = x - rocker.getWidth() / 2;
        float finalY = y - rocker.getHeight() / 2;
        rocker.setX(finalX);
        rocker.setY(finalY);
        rocker.setVisibility(View.VISIBLE);
        rlPartRightX = finalX;
        rlPartRightY = finalY;

        rocker.down();
    }

    /**
     * Size comes from the stored edges: rightPos 500 and leftPos 300 give a width of 200, and
     * Math.abs makes a stored -300 give the same result. Position comes only from the getX and
     * getY margins, because the new LayoutParams replace any rules set in XML for this view.
     */
    public void reDrawView(View view, GameKeyInfoData gameKeyInfoData) {

        int width = Math.abs(gameKeyInfoData.rightPos) - Math.abs(gameKeyInfoData.leftPos);
        int height = Math.abs(gameKeyInfoData.bottomPos) - Math.abs(gameKeyInfoData.topPos);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.topMargin = gameKeyInfoData.getY;
        layoutParams.leftMargin = gameKeyInfoData.getX;

        view.setLayoutParams(layoutParams);

        // A stored visible of 1 hides the view with INVISIBLE, which keeps its space in the
        // layout; any other value shows it.
        if (gameKeyInfoData.visible == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // scaleY is parsed whenever scaleX is not empty. A row with scaleX set therefore needs a
        // numeric scaleY too, or Float.parseFloat throws NumberFormatException.
        if(!StringUtils.isEmpty(gameKeyInfoData.scaleX)){
            view.setScaleX(Float.parseFloat(gameKeyInfoData.scaleX));
            view.setScaleY(Float.parseFloat(gameKeyInfoData.scaleY));
        }
    }


    /**
     * For each button, sends a press with a third argument of 0 (upFinger sends 1 for the
     * release). It records the pointer in keyList so upFinger can find the key when that finger
     * lifts, then swaps in the pressed drawable. A, B, X and Y also vibrate.
     */
    private void downByViewId(View view, float x, float y, int pointId) {

        int keyId = view.getId();
        // The lt and rt views send the key codes -1 and -2 rather than an Android KeyEvent
        // constant.
        if (keyId == R.id.iv_key_lt) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -1, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_lt, pointId, true));
            keyLt.setBackgroundResource(R.drawable.desk_lt_p);
        } else if (keyId == R.id.iv_key_lb) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_L1, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_lb, pointId, true));
            keyLb.setBackgroundResource(R.drawable.desk_lb_p);
        } else if (keyId == R.id.key_top) {
            viewId = R.id.key_top;
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_UP, 0);
            updateKeyState(new GameKeyStateBean(R.id.key_top, pointId, true));
            ivKeyTop.setBackgroundResource(R.drawable.desk_top_p);
        } else if (keyId == R.id.key_bottom) {
            viewId = R.id.key_bottom;
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_DOWN, 0);
            updateKeyState(new GameKeyStateBean(R.id.key_bottom, pointId, true));
            ivKeyDown.setBackgroundResource(R.drawable.desk_down_p);
        } else if (keyId == R.id.key_left) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_LEFT, 0);
            updateKeyState(new GameKeyStateBean(R.id.key_left, pointId, true));
            ivKeyLeft.setBackgroundResource(R.drawable.desk_left_p);
        } else if (keyId == R.id.key_right) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
            updateKeyState(new GameKeyStateBean(R.id.key_right, pointId, true));
            ivKeyRight.setBackgroundResource(R.drawable.desk_right_p);
        } else if (keyId == R.id.key_back) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BACK, 0);
            updateKeyState(new GameKeyStateBean(R.id.key_back, pointId, true));
            keyBack.setBackgroundResource(R.drawable.desk_back_p);
        } else if (keyId == R.id.iv_key_a) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_A, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_a, pointId, true));
            ivKeyA.setBackgroundResource(R.drawable.desk_a_p);
            StringUtils.gamepadVibrate(getActivity(), 40, 40, 100);
        } else if (keyId == R.id.iv_key_b) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_B, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_b, pointId, true));
            ivKeyB.setBackgroundResource(R.drawable.desk_b_p);
            StringUtils.gamepadVibrate(getActivity(), 40, 40, 100);
        } else if (keyId == R.id.iv_key_x) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_X, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_x, pointId, true));
            ivKeyX.setBackgroundResource(R.drawable.desk_x_p);
            StringUtils.gamepadVibrate(getActivity(), 40, 40, 100);
        } else if (keyId == R.id.iv_key_y) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_Y, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_y, pointId, true));
            ivKeyY.setBackgroundResource(R.drawable.desk_y_p);
            StringUtils.gamepadVibrate(getActivity(), 40, 40, 100);
        } else if (keyId == R.id.iv_key_rb) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_R1, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_rb, pointId, true));
            keyRb.setBackgroundResource(R.drawable.desk_rb_p);
        } else if (keyId == R.id.iv_key_rt) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -2, 0);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_rt, pointId, true));
            keyRt.setBackgroundResource(R.drawable.desk_rt_p);
        } else if (keyId == R.id.key_start) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_START, 0);
            updateKeyState(new GameKeyStateBean(R.id.key_start, pointId, true));
            keyStart.setBackgroundResource(R.drawable.desk_start_p);
        } else if (keyId == R.id.iv_key_rs) {
            if (rsPressFlag) {
                keyRs.setBackgroundResource(R.drawable.desk_rs);
                MaxviewerCommunicator.communicator.gamepad.onRightThumbUp(GAME_PAD_DEVICE_ID);
                // RSFlag tells upFinger not to send onRightThumbUp after a double-tap while the RS
                // latch is holding the press.
                rightRocker.RSFlag = false;
            } else {
                keyRs.setBackgroundResource(R.drawable.desk_rs_p);
                MaxviewerCommunicator.communicator.gamepad.onRightThumbPress(GAME_PAD_DEVICE_ID);
                rightRocker.RSFlag = true;
            }
            rsPressFlag = !rsPressFlag;
        } else if (keyId == R.id.iv_key_ls) {
            if (lsPressFlag) {
                leftRocker.LSFlag = false;
                keyLs.setBackgroundResource(R.drawable.desk_ls);
                MaxviewerCommunicator.communicator.gamepad.onLeftThumbUp(GAME_PAD_DEVICE_ID);
            } else {
                keyLs.setBackgroundResource(R.drawable.desk_ls_p);
                MaxviewerCommunicator.communicator.gamepad.onLeftThumbPress(GAME_PAD_DEVICE_ID);
                leftRocker.LSFlag = true;
            }
            lsPressFlag = !lsPressFlag;
        } else if (keyId == R.id.rl_game_parent) {
            if (x > gameItem.getRight() / 2) {
                if (System.currentTimeMillis() - rightRockerDown < 110) {
                    MaxviewerCommunicator.communicator.gamepad.onRightThumbPress(GAME_PAD_DEVICE_ID);
                    thumbState(R.id.right_rocker, true);
                    rightRocker.lightFlag = true;
                }
                updateKeyState(new GameKeyStateBean(R.id.right_rocker, pointId, true));
                showRockerRight(rightRocker, x, y);
            } else {
                if (System.currentTimeMillis() - leftRockerDown < 110) {
                    MaxviewerCommunicator.communicator.gamepad.onLeftThumbPress(GAME_PAD_DEVICE_ID);
                    thumbState(R.id.left_rocker, true);
                    leftRocker.lightFlag = true;
                }
                updateKeyState(new GameKeyStateBean(R.id.left_rocker, pointId, true));
                showRocker(leftRocker, x, y);
            }
        }
    }

    /**
     * Finds the control held by the lifting pointer and sends its release. Button entries are set
     * back to unpressed here. Rocker entries stay pressed until the delayed message 127 or 128
     * resets them.
     */
    private void upFinger(MotionEvent event) {
        int pointIndex = event.getActionIndex();
        int pointId = event.getPointerId(pointIndex);


        event.getRawX();

        // Stays 0 when no pressed entry holds this pointer, for example a finger that tapped LS or
        // RS, and then no branch below matches.
        int tmpId = 0;
        for (int i = 0; i < keyList.size(); i++) {
            if (keyList.get(i).press) {
                if (keyList.get(i).pointId == pointId) {
                    tmpId = keyList.get(i).keyId;
                    break;
                }
            }
        }

        if (tmpId == R.id.iv_key_lt) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -1, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_lt, pointId, false));
            keyLt.setBackgroundResource(R.drawable.desk_lt);
        } else if (tmpId == R.id.iv_key_lb) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_L1, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_lb, pointId, false));
            keyLb.setBackgroundResource(R.drawable.desk_lb);
        } else if (tmpId == R.id.key_top) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_UP, 1);
            updateKeyState(new GameKeyStateBean(R.id.key_top, pointId, false));
            ivKeyTop.setBackgroundResource(R.drawable.desk_top);
        } else if (tmpId == R.id.key_bottom) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_DOWN, 1);
            updateKeyState(new GameKeyStateBean(R.id.key_bottom, pointId, false));
            ivKeyDown.setBackgroundResource(R.drawable.desk_down);
        } else if (tmpId == R.id.key_left) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_LEFT, 1);
            updateKeyState(new GameKeyStateBean(R.id.key_left, pointId, false));
            ivKeyLeft.setBackgroundResource(R.drawable.desk_left);
        } else if (tmpId == R.id.key_right) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
            updateKeyState(new GameKeyStateBean(R.id.key_right, event.getActionIndex(), false));
            ivKeyRight.setBackgroundResource(R.drawable.desk_right);
        } else if (tmpId == R.id.key_back) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BACK, 1);
            updateKeyState(new GameKeyStateBean(R.id.key_back, pointId, false));
            keyBack.setBackgroundResource(R.drawable.desk_back);
        } else if (tmpId == R.id.left_rocker) {
            // Hiding waits 110 ms. leftRockerDown marks the start of the window in which
            // downByPosition treats a new left-half touch as a stick press and cancels this
            // message.
            handler.sendEmptyMessageDelayed(128, 110);
            leftRockerDown = System.currentTimeMillis();
            // The stick is centred at once, even though the rocker stays drawn during the delay.
            MaxviewerCommunicator.communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, 0, 0);
            // Only a press from a double-tap needs undoing here. If the LS key has latched the
            // press (LSFlag), the thumb stays held.
            if (keyList.get(0).isDoubleClick()) {
                thumbState(R.id.left_rocker, false);
                leftRocker.lightFlag = false;
                if (!leftRocker.LSFlag) {
                    MaxviewerCommunicator.communicator.gamepad.onLeftThumbUp(GAME_PAD_DEVICE_ID);
                }
            }
        } else if (tmpId == R.id.iv_key_a) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_A, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_a, pointId, false));
            ivKeyA.setBackgroundResource(R.drawable.desk_a);
        } else if (tmpId == R.id.iv_key_b) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_B, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_b, pointId, false));
            ivKeyB.setBackgroundResource(R.drawable.desk_b);
        } else if (tmpId == R.id.iv_key_x) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_X, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_x, pointId, false));
            ivKeyX.setBackgroundResource(R.drawable.desk_x);
        } else if (tmpId == R.id.iv_key_y) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_Y, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_y, pointId, false));
            ivKeyY.setBackgroundResource(R.drawable.desk_y);
        } else if (tmpId == R.id.iv_key_rb) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_R1, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_rb, pointId, false));
            keyRb.setBackgroundResource(R.drawable.desk_rb);
        } else if (tmpId == R.id.iv_key_rt) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -2, 1);
            updateKeyState(new GameKeyStateBean(R.id.iv_key_rt, pointId, false));
            keyRt.setBackgroundResource(R.drawable.desk_rt);
        } else if (tmpId == R.id.key_start) {
            MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_START, 1);
            updateKeyState(new GameKeyStateBean(R.id.key_start, pointId, false));
            keyStart.setBackgroundResource(R.drawable.desk_start);
        } else if (tmpId == R.id.right_rocker) {
            // Same delayed hide for the right rocker, using message 127 and rightRockerDown.
            handler.sendEmptyMessageDelayed(127, 110);
            MaxviewerCommunicator.communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, 0, 0);
            rightRockerDown = System.currentTimeMillis();
            if (keyList.get(1).isDoubleClick()) {
                if (!rightRocker.RSFlag) {
                    MaxviewerCommunicator.communicator.gamepad.onRightThumbUp(GAME_PAD_DEVICE_ID);
                }
                thumbState(R.id.right_rocker, false);
                rightRocker.lightFlag = false;
            }
        }
    }

    /**
     * Releases every control whether or not it was held. Press flags go false while pointer ids
     * are kept. Each button gets its release event and idle drawable. Both rockers hide at once
     * without the delayed message, and both sticks are centred and their thumbs released.
     */
    private void releaseKeys() {
        for (int i1 = 0; i1 < keyList.size(); i1++) {
            if (keyList.get(i1).press) {
                keyList.get(i1).press = false;
            }
        }
        keyLt.setBackgroundResource(R.drawable.desk_lt);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -1, 1);
        keyLb.setBackgroundResource(R.drawable.desk_lb);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_L1, 1);
        keyRb.setBackgroundResource(R.drawable.desk_rb);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_R1, 1);
        keyRt.setBackgroundResource(R.drawable.desk_rt);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, -2, 1);


        ivKeyTop.setBackgroundResource(R.drawable.desk_top);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_UP, 1);
        ivKeyDown.setBackgroundResource(R.drawable.desk_down);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_DOWN, 1);
        ivKeyLeft.setBackgroundResource(R.drawable.desk_left);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_LEFT, 1);
        ivKeyRight.setBackgroundResource(R.drawable.desk_right);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_DPAD_RIGHT, 1);


        ivKeyA.setBackgroundResource(R.drawable.desk_a);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_A, 1);
        ivKeyB.setBackgroundResource(R.drawable.desk_b);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_B, 1);
        ivKeyX.setBackgroundResource(R.drawable.desk_x);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_X, 1);
        ivKeyY.setBackgroundResource(R.drawable.desk_y);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_Y, 1);


        keyStart.setBackgroundResource(R.drawable.desk_start);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BUTTON_START, 1);
        keyBack.setBackgroundResource(R.drawable.desk_back);
        MaxviewerCommunicator.communicator.gamepad.onKeyEvent(GAME_PAD_DEVICE_ID, KeyEvent.KEYCODE_BACK, 1);


        rightRocker.setVisibility(View.INVISIBLE);
        leftRocker.setVisibility(View.INVISIBLE);
        MaxviewerCommunicator.communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, 0, 0);
        MaxviewerCommunicator.communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, 0, 0);
        MaxviewerCommunicator.communicator.gamepad.onLeftThumbUp(GAME_PAD_DEVICE_ID);
        MaxviewerCommunicator.communicator.gamepad.onRightThumbUp(GAME_PAD_DEVICE_ID);
        keyRs.setBackgroundResource(R.drawable.desk_rs);
        keyLs.setBackgroundResource(R.drawable.desk_ls);
    }


    /**
     * Hit-tests the touch against each button in a fixed order and presses the first one that
     * contains it. Where two buttons overlap, the earlier one in this chain wins. A touch on no
     * button falls through to the rocker logic.
     */
    private void downByPosition(int pId, float x, float y) {
        if (isTouchDirView(keyLt, x, y)) {
            downByViewId(keyLt, x, y, pId);
        } else if (isTouchDirView(keyLb, x, y)) {
            downByViewId(keyLb, x, y, pId);
        } else if (isTouchDirView(ivKeyTop, x, y)) {
            downByViewId(ivKeyTop, x, y, pId);
        } else if (isTouchDirView(ivKeyDown, x, y)) {
            downByViewId(ivKeyDown, x, y, pId);
        } else if (isTouchDirView(ivKeyLeft, x, y)) {
            downByViewId(ivKeyLeft, x, y, pId);
        } else if (isTouchDirView(ivKeyRight, x, y)) {
            downByViewId(ivKeyRight, x, y, pId);
        } else if (isTouchDirView(keyBack, x, y)) {
            downByViewId(keyBack, x, y, pId);
        } else if (isTouchDirView(keyStart, x, y)) {
            downByViewId(keyStart, x, y, pId);
        } else if (isTouchDirView(keyRt, x, y)) {
            downByViewId(keyRt, x, y, pId);
        } else if (isTouchDirView(keyRb, x, y)) {
            downByViewId(keyRb, x, y, pId);
        } else if (isTouchDirView(ivKeyA, x, y)) {
            downByViewId(ivKeyA, x, y, pId);
        } else if (isTouchDirView(ivKeyB, x, y)) {
            downByViewId(ivKeyB, x, y, pId);
        } else if (isTouchDirView(ivKeyX, x, y)) {
            downByViewId(ivKeyX, x, y, pId);
        } else if (isTouchDirView(ivKeyY, x, y)) {
            downByViewId(ivKeyY, x, y, pId);
        } else if (isTouchDirView(keyRs, x, y)) {
            downByViewId(keyRs, x, y, pId);
        } else if (isTouchDirView(keyLs, x, y)) {
            downByViewId(keyLs, x, y, pId);
        } else {
            // A touch within 110 ms of the last rocker release counts as a thumb-stick press
            if (x > gameItem.getRight() / 2) {
                // This is the right half: x above half of gameItem's right edge, by integer
                // division. With getRight() 1920 the split is 960, so x 960.5 goes right and x 960
                // goes left. A rocker still visible during its 110 ms hide delay is not moved; the
                // new finger takes it over where it stands.
                if (rightRocker.getVisibility() != View.VISIBLE) {
                    updateKeyState(new GameKeyStateBean(R.id.right_rocker, pId, true));
                    showRockerRight(rightRocker, x, y);
                }

                if (System.currentTimeMillis() - rightRockerDown < 110) {
                    handler.removeMessages(127);
                    updateKeyState(new GameKeyStateBean(R.id.right_rocker, pId, true));
                    // Sends the rocker's current values rightCX and rightCY before the press, so
                    // the remote stick resumes from that position instead of the centre sent at
                    // release.
                    MaxviewerCommunicator.communicator.gamepad.onRightThumb(GAME_PAD_DEVICE_ID, rightRocker.rightCX, rightRocker.rightCY);
                    MaxviewerCommunicator.communicator.gamepad.onRightThumbPress(GAME_PAD_DEVICE_ID);
                    thumbState(R.id.right_rocker, true);
                    rightRocker.lightFlag = true;
                }
            } else {
                if (leftRocker.getVisibility() != View.VISIBLE) {
                    updateKeyState(new GameKeyStateBean(R.id.left_rocker, pId, true));
                    showRocker(leftRocker, x, y);
                }
                if (System.currentTimeMillis() - leftRockerDown < 110) {
                    handler.removeMessages(128);
                    updateKeyState(new GameKeyStateBean(R.id.left_rocker, pId, true));
                    MaxviewerCommunicator.communicator.gamepad.onLeftThumb(GAME_PAD_DEVICE_ID, leftRocker.leftCX, leftRocker.leftCY);
                    MaxviewerCommunicator.communicator.gamepad.onLeftThumbPress(GAME_PAD_DEVICE_ID);
                    thumbState(R.id.left_rocker, true);
                    leftRocker.lightFlag = true;
                }
            }
        }
    }


    /**
     * Touch coordinates are relative to gameItem, while getGlobalVisibleRect gives screen
     * coordinates. When Utils.isPad reports true they are compared directly. Otherwise the rect is
     * shifted left by RemoteCanvasActivity.leftPx: a rect spanning x 150 to 250 with leftPx 50
     * becomes 100 to 200. Only x is adjusted; top and bottom stay global.
     */
    public boolean isTouchDirView(View relyView, float x, float y) {
        if (Utils.isPad(getActivity())) {
            Rect gloableRect = new Rect();
            relyView.getGlobalVisibleRect(gloableRect);
            return gloableRect.contains((int) x, (int) y);
        } else {
            Rect gloableRect = new Rect();
            relyView.getGlobalVisibleRect(gloableRect);

            gloableRect.right = gloableRect.right - RemoteCanvasActivity.leftPx;
            gloableRect.left  = gloableRect.left - RemoteCanvasActivity.leftPx;
            return gloableRect.contains((int) x, (int) y);
        }
    }

    /**
     * Multiplies the view's own scaleX by every ancestor's, so a view at 1.5 inside a parent at 2
     * under a root at 1 gives 3.0. The walk stops when getParent returns null.
     */
    public float getScalelX(View view) {
        float scale = view.getScaleX();
        ViewGroup parent = getParent(view);
        while (parent != null) {
            scale = scale * parent.getScaleX();
            parent = getParent(parent);
        }
        return scale;
    }

    /**
     * Same product as getScalelX, taken over scaleY.
     */
    public float getScalelY(View view) {
        float scale = view.getScaleY();
        ViewGroup parent = getParent(view);
        while (parent != null) {
            scale = scale * parent.getScaleY();
            parent = getParent(parent);
        }
        return scale;
    }

}
