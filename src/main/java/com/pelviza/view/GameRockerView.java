/*
 * Draws a round thumb stick whose knob follows the touch coordinates passed to update(), clamped
 * to a circle around the view centre. onMeasure derives the centre, radii and travel limit from
 * the width, so it must run before update() or onDraw rely on them. When setGamepadDevice has
 * supplied a gamepad, each update() also sends the knob offset, scaled by the travel limit, to the
 * left or right thumb and keeps a copy in leftCX/leftCY or rightCX/rightCY. down() puts the knob
 * back at the centre, and the three public flags switch the ring to its highlighted colours.
 */
package com.pelviza.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.pelviza.input.MaxviewerGamepad;
import com.pelviza.vegarena.R;

/**
 * 虚拟摇杆，把摇杆偏移量转发给手柄
 */
public class GameRockerView extends View {

    private String TAG = GameRockerView.class.getSimpleName();
    // view中心坐标
    private float viewCenterX;
    private float viewCenterY;
    // 外层圆
    private int outerCircleRadius; // 外圈半径
    private Paint outerCirclePaint;
    private int[] outColors = {0x66363842, 0x80363842, 0xCC131417};
    /**
     * If any of these three flags is true, onDraw uses the highlighted gradient and ring colour.
     * They are read only at the next draw, so set them before invalidate().
     */
    public boolean lightFlag = false;//亮光
    public boolean LSFlag = false;//左摇杆下按
    public boolean RSFlag = false;//右摇杆下按
    float[] outPositions = new float[]{0.0f, 0.3f, 1f};
    // 内层圆
    private int innerCircleRadius;
    private double innerCenterX;
    private double innerCenterY;
    private Paint innerCirclePaint;
    private int[] innerColors = {0xFF44474F, 0xFF16181B};

    // 摇杆活动的范围
    private int innerDistance;
    private int size; //尺寸
    private Paint lightPaint;
    /**
     * Uses the same stops as outPositions. The first colour is fully transparent, so the
     * highlighted disc fades in from a clear centre.
     */
    private int[] outLightColors = {0, 0x1A1BDDF8, 0x591BDDF8};

    public GameRockerView(Context context) {
        super(context);
        init();
    }

    public GameRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private MaxviewerGamepad gamepad;
    private int deviceID;
    private boolean leftFlag;

    /**
     * Without it update() only moves the knob. lf selects which thumb stick
     * receives the offsets: true for left, false for right.
     */
    public void setGamepadDevice(MaxviewerGamepad gamepad, int deviceId, boolean lf) {
        this.gamepad = gamepad;
        deviceID = deviceId;
        leftFlag = lf;
    }


    private void init() {
        outerCirclePaint = new Paint();
        outerCirclePaint.setAntiAlias(true);
        outerCirclePaint.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER));

        innerCirclePaint = new Paint();
        innerCirclePaint.setAlpha(130);
        innerCirclePaint.setColor(getResources().getColor(R.color.color_blue_txt));
        innerCirclePaint.setAntiAlias(true);

        lightPaint = new Paint();
        lightPaint.setStrokeWidth(9);
        lightPaint.setAntiAlias(true);
        lightPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Taking ten pixels off the width leaves a 5 px margin round the outer circle, which holds
        // the half of the 9 px ring stroke that lies outside the radius. A width of 210 gives size
        // 200, outer radius 100, knob radius 40, travel 60 and centre 105.
        size = getMeasuredWidth() - 10;
        // Height is forced to the width, so the view is always square whatever height the layout
        // asks for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        innerCenterX = getMeasuredWidth() / 2;
        innerCenterY = getMeasuredWidth() / 2;
        viewCenterX = getMeasuredWidth() / 2; // 获取到view中心X坐标
        viewCenterY = getMeasuredWidth() / 2; // 获取到view中心Y坐标
        outerCircleRadius = size / 2;
        innerCircleRadius = size / 5;
        // 摇杆有效距离
        innerDistance = outerCircleRadius - innerCircleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Shader outShader;
        // The shader is rebuilt on every draw so that a flag change shows on the next frame.
        if (lightFlag || LSFlag || RSFlag) {
            lightPaint.setColor(getResources().getColor(R.color.light_blue));
            outShader = new RadialGradient(viewCenterX, viewCenterY, outerCircleRadius, outLightColors, outPositions, Shader.TileMode.CLAMP);
        } else {
            lightPaint.setColor(getResources().getColor(R.color.light_out));
            outShader = new RadialGradient(viewCenterX, viewCenterY, outerCircleRadius, outColors, outPositions, Shader.TileMode.CLAMP);
        }
        outerCirclePaint.setShader(outShader);

        // Order matters: the filled disc comes first, then the ring stroke on the same circle,
        // then the knob on top of both.
        canvas.drawCircle(viewCenterX, viewCenterY, outerCircleRadius, outerCirclePaint);
        canvas.drawCircle(viewCenterX, viewCenterY, outerCircleRadius, lightPaint);

        canvas.drawCircle((float) innerCenterX, (float) innerCenterY, innerCircleRadius, innerCirclePaint);
    }

    /**
     * Only the drawn knob is recentred. No offset is sent, and the public offset fields keep their
     * last values.
     */
    public void down() {
        innerCenterX = viewCenterX;
        innerCenterY = viewCenterY;
        invalidate();
    }

    /**
     * Worked with centre 105 and travel 60: a touch at (135,145) is 50 away, so the knob sits on
     * it and sends 0.5 and 0.667. A touch at (225,105) is 120 away, so the knob is scaled back to
     * (165,105) and sends 1 and 0.
     */
    public void update(float eventX, float eventY) {
        double distance = Math.sqrt(Math.pow(eventX - viewCenterX, 2) + Math.pow((eventY - viewCenterY), 2));
        if (distance < innerDistance) {
            innerCenterX = eventX;
            innerCenterY = eventY;
        } else {
            distance = Math.sqrt(Math.pow((eventX - viewCenterX), 2) + Math.pow((eventY - viewCenterY), 2));
            innerCenterX = (eventX - viewCenterX) * innerDistance / distance + viewCenterX;
            innerCenterY = (eventY - viewCenterY) * innerDistance / distance + viewCenterY;
        }

        // A screen without a session has no gamepad: the knob moves, nothing is sent
        if (gamepad == null) {
            invalidate();
            return;
        }
        // Each offset is the knob position minus the centre, divided by the travel, so each
        // component stays within -1..1. Y is positive downwards, as in screen coordinates.
        if (leftFlag) {
            gamepad.onLeftThumb(deviceID, (float) (innerCenterX - viewCenterX) / (innerDistance),
                    (float) (innerCenterY - viewCenterY) / (innerDistance));
            leftCX = (float) (innerCenterX - viewCenterX) / (innerDistance);
            leftCY = (float) (innerCenterY - viewCenterY) / (innerDistance);
        } else {
            gamepad.onRightThumb(deviceID, (float) (innerCenterX - viewCenterX) / (innerDistance),
                    (float) (innerCenterY - viewCenterY) / (innerDistance));
            rightCX = (float) (innerCenterX - viewCenterX) / (innerDistance);
            rightCY = (float) (innerCenterY - viewCenterY) / (innerDistance);
        }
        invalidate();
    }

    /**
     * These hold the last values sent to the gamepad. They change only in update() when a gamepad
     * is set, and the side not chosen by setGamepadDevice keeps its old values.
     */
    public float leftCX;
    public float leftCY;
    public float rightCX;
    public float rightCY;
}
