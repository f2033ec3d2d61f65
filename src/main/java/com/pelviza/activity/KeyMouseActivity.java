/*
 * Shows a virtual gamepad screen: each of the fourteen key images vibrates the device for 200 ms
 * when clicked, and touches on the left and right areas place a floating rocker under the finger.
 * On ACTION_DOWN the touched area's rocker is moved to the touch point, clamped, shown and told
 * down(). Later ACTION_MOVE events send update() the finger's offset from that stored position,
 * and ACTION_UP hides the rocker again. The rocker positions saved on ACTION_DOWN are the only
 * state shared between the down and move steps.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.utils.ScreenUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.GameRockerView;

/**
 * 键鼠模式
 */
public class KeyMouseActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private String TAG = "KeyMouseActivity";
    private TextView tvKey;
    private TextView tvKeyboard;
    private TextView tvMouseModel;

    private ImageView ivKeyA;
    private ImageView ivKeyB;
    private ImageView ivKeyX;
    private ImageView ivKeyY;
    private ImageView ivKeyTop;
    private ImageView ivKeyDown;
    private ImageView ivKeyLeft;
    private ImageView ivKeyRight;
    private ImageView keyLb;
    private ImageView keyLt;
    private ImageView keyRb;
    private ImageView keyRt;
    private ImageView keyBack;
    private ImageView keyStart;

    private GameRockerView leftRocker;
    private GameRockerView rightRocker;
    private RelativeLayout rlPartLeft;
    private RelativeLayout rlPartRight;
    View view;
    /**
     * Rocker position chosen on the last ACTION_DOWN in the left area; ACTION_MOVE subtracts it
     * from each touch point to get the finger's offset.
     */
    float rlPartLeftX;
    float rlPartLeftY;

    /**
     * Same role as the left pair, for the right area and the right rocker.
     */
    float rlPartRightX;
    float rlPartRightY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tv_home_layout);
        initView();
    }

    public void initView() {
        ivKeyA = findViewById(R.id.iv_key_a);
        ivKeyB = findViewById(R.id.iv_key_b);
        ivKeyX = findViewById(R.id.iv_key_x);
        ivKeyY = findViewById(R.id.iv_key_y);
        ivKeyTop = findViewById(R.id.key_top);
        ivKeyDown = findViewById(R.id.key_bottom);
        ivKeyLeft = findViewById(R.id.key_left);
        ivKeyRight = findViewById(R.id.key_right);
        keyLb = findViewById(R.id.iv_key_lb);
        keyLt = findViewById(R.id.iv_key_lt);
        keyRb = findViewById(R.id.iv_key_rb);
        keyRt = findViewById(R.id.iv_key_rt);
        keyBack = findViewById(R.id.key_back);
        keyStart = findViewById(R.id.key_start);

        ivKeyA.setOnClickListener(this);
        ivKeyB.setOnClickListener(this);
        ivKeyX.setOnClickListener(this);
        ivKeyY.setOnClickListener(this);
        ivKeyTop.setOnClickListener(this);
        ivKeyDown.setOnClickListener(this);
        ivKeyLeft.setOnClickListener(this);
        ivKeyRight.setOnClickListener(this);
        keyLb.setOnClickListener(this);
        keyLt.setOnClickListener(this);
        keyRb.setOnClickListener(this);
        keyRt.setOnClickListener(this);
        keyBack.setOnClickListener(this);
        keyStart.setOnClickListener(this);

        leftRocker = findViewById(R.id.left_rocker);
        rightRocker = findViewById(R.id.right_rocker);

        rlPartLeft = findViewById(R.id.left_part);
        rlPartRight = findViewById(R.id.rv_right_part);
        // Touch listeners go on the two area containers rather than on the rockers, so a touch
        // anywhere in an area can pull its rocker to the finger.
        rlPartLeft.setOnTouchListener(this);
        rlPartRight.setOnTouchListener(this);


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.left_part) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //此处考虑是getX还是getRawX，防止控件偏移
                    float x = event.getX() - (leftRocker.getWidth() / 2);
                    // x and y become the rocker's top-left corner, shifted by half the rocker's
                    // width so its centre lands on the finger.
                    float y = event.getY() - (leftRocker.getWidth() / 2);
                    Log.e(TAG, "onTouch: v = " + v.getId());
                    // Clamping example: with a 160 px wide rocker, a touch at x = 100 gives 100 -
                    // 80 = 20; since 20 - 80 < 0, x becomes 0. The halves are integer divisions of
                    // getWidth() and getHeight().
                    if ((x - (leftRocker.getWidth() / 2)) < 0) {
                        x = 0;
                    }
                    // Keeps the rocker within half the screen width: on a 1920 px wide screen with
                    // a 160 px rocker, a touch at 950 gives x = 870, and 870 + 160 > 960, so x
                    // becomes 960 - 160 = 800.
                    if (leftRocker.getWidth() + x > (ScreenUtils.getScreenWidth(this) / 2)) {
                        x = (ScreenUtils.getScreenWidth(this) / 2) - leftRocker.getWidth();
                    }
                    if ((y - (leftRocker.getHeight() / 2)) < 0) {
                        y = 0;
                    }
                    // The bottom limit uses the full screen height, so the rocker's bottom edge
                    // stops at the screen height.
                    if ((leftRocker.getHeight() + y) > ScreenUtils.getScreenHeight(this)) {
                        y = (ScreenUtils.getScreenHeight(this) - leftRocker.getHeight());
                    }

                    leftRocker.setX(x);
                    leftRocker.setY(y);
                    leftRocker.setVisibility(View.VISIBLE);
                    // Stored before down() so the following ACTION_MOVE events measure offsets
                    // from this exact corner.
                    rlPartLeftX = x;
                    rlPartLeftY = y;
                    leftRocker.down();
                    Log.e(TAG, "leftRocker 位置" + "  x = " + leftRocker.getX() + ", y = " + leftRocker.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Offset of the finger from the rocker's top-left corner. For example, a
                    // finger at (300, 400) with the rocker at (220, 320) sends update(80, 80).
                    float memx = event.getX() - rlPartLeftX;
                    float memy = event.getY() - rlPartLeftY;
                    leftRocker.update(memx, memy);
                    break;
                case MotionEvent.ACTION_UP:
                    // Hiding with GONE ends the gesture; the next ACTION_DOWN repositions the
                    // rocker and shows it again.
                    leftRocker.setVisibility(View.GONE);
                    break;
            }

        } else if (v.getId() == R.id.rv_right_part) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //此处考虑是getX还是getRawX，防止控件偏移
                    float x = event.getX() - (leftRocker.getWidth() / 2);
                    float y = event.getY() - (leftRocker.getWidth() / 2);
                    if ((x - (leftRocker.getWidth() / 2)) < 0) {
                        x = 0;
                    }
                    if (leftRocker.getWidth() + x > (ScreenUtils.getScreenWidth(this) / 2)) {
                        x = (ScreenUtils.getScreenWidth(this) / 2) - leftRocker.getWidth();
                    }
                    if ((y - (leftRocker.getHeight() / 2)) < 0) {
                        y = 0;
                    }
                    if ((leftRocker.getHeight() + y) > ScreenUtils.getScreenHeight(this)) {
                        y = (ScreenUtils.getScreenHeight(this) - leftRocker.getHeight());
                    }

                    // The position is computed as in the left branch and then applied to the right
                    // rocker.
                    rightRocker.setX(x);
                    rightRocker.setY(y);
                    rightRocker.setVisibility(View.VISIBLE);
                    // Saved for the ACTION_MOVE offsets below.
                    rlPartRightX = x;
                    rlPartRightY = y;
                    rightRocker.down();

                    break;

                case MotionEvent.ACTION_MOVE:
                    float memx = event.getX() - rlPartRightX;
                    float memy = event.getY() - rlPartRightY;
                    rightRocker.update(memx, memy);
                    break;
                case MotionEvent.ACTION_UP:
                    rightRocker.setVisibility(View.GONE);
                    break;
            }


        }

        // Returning true for every event, including ACTION_DOWN, keeps the framework delivering
        // the rest of the gesture (MOVE, UP) to this listener.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every registered key image gives the same vibration; no key-specific action is taken
        // here.
        vibrate();
    }

    private void vibrate() {
        // Needs the VIBRATE permission, or the platform throws a SecurityException when vibrate is
        // called.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
