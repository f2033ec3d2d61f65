/*
 * Draws the same kind of round stick as the gamepad rocker, plus up to four direction labels and a
 * centre text, and turns the knob direction into key events. update() only moves and clamps the
 * knob. moveRocker() then reads the knob angle, picks one of eight sectors and sends key calls
 * through MaxviewerCommunicator.communicator for the direction codes held in the view's
 * AutoKeyboardData tag. Four flags remember which direction keys were sent as true, so the
 * cardinal sectors and releaseLabel() can send the matching false calls. onMeasure must have run,
 * and the tag must be set, before moveRocker() or releaseLabel() is called.
 */
package com.pelviza.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelviza.db.AutoKeyboardData;
import com.pelviza.input.MaxviewerGamepad;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

public class KeyRockerView extends View {

    private String TAG = KeyRockerView.class.getSimpleName();
    // view中心坐标
    private float viewCenterX;
    private float viewCenterY;
    // 外层圆
    private int outerCircleRadius; // 外圈半径
    private Paint outerCirclePaint;
    private int[] outColors = {0x66363842, 0x80363842, 0xCC131417};
    public boolean lightFlag = false;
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
    private int[] outLightColors = {0, 0x1A1BDDF8, 0x591BDDF8};

    public KeyRockerView(Context context) {
        super(context);
        init();
    }

    public KeyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private MaxviewerGamepad gamepad;
    private int deviceID;
    private boolean leftFlag;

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
        innerCirclePaint.setColor(getResources().getColor(R.color.color_3299cc));
        innerCirclePaint.setAntiAlias(true);

        lightPaint = new Paint();
        lightPaint.setStrokeWidth(9);
        lightPaint.setAntiAlias(true);
        lightPaint.setStyle(Paint.Style.STROKE);

        // This text paint is shared by all labels. Size 60 sets the ascent and descent that onDraw
        // uses for vertical centring.
        tPaint = new Paint();
        tPaint.setTextSize(60);
        tPaint.setColor(getResources().getColor(R.color.color_CCCCCC));
        tPaint.setStrokeWidth(5);
    }

    private String t = "";
    private String b = "";
    private String l = "";
    private String r = "";
    private String mouse = "";
    private Paint tPaint;

    /**
     * The parameter order is top, bottom, right, left. Neither this setter nor setMouse
     * invalidates, so new text appears only at the next draw.
     */
    public void setLabel(String t, String b, String r, String l) {
        this.b = b;
        this.t = t;
        this.r = r;
        this.l = l;
    }

    public void setMouse(String str) {
        this.mouse = str;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Same geometry as the gamepad rocker: a width of 210 gives centre 105, outer radius 100,
        // knob radius 40 and 60 px of knob travel.
        size = getMeasuredWidth() - 10;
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
        if (lightFlag) {
            lightPaint.setColor(getResources().getColor(R.color.light_blue));
            outShader = new RadialGradient(viewCenterX, viewCenterY, outerCircleRadius, outLightColors, outPositions, Shader.TileMode.CLAMP);
        } else {
            lightPaint.setColor(getResources().getColor(R.color.light_out));
            outShader = new RadialGradient(viewCenterX, viewCenterY, outerCircleRadius, outColors, outPositions, Shader.TileMode.CLAMP);
        }
        outerCirclePaint.setShader(outShader);

        canvas.drawCircle(viewCenterX, viewCenterY, outerCircleRadius, outerCirclePaint);
        canvas.drawCircle(viewCenterX, viewCenterY, outerCircleRadius, lightPaint);

        canvas.drawCircle((float) innerCenterX, (float) innerCenterY, innerCircleRadius, innerCirclePaint);
        //根据Paint属性,求出文字高度
        float h = (tPaint.descent() + tPaint.ascent());
        //计算和调整坐标x和y的值,y值原始是要除2即可,再从中心点坐标值中减去调整坐标值
        int x = (int) ((this.getWidth() / 2) - (tPaint.measureText("w") / 2));
        // h is the descent plus the negative ascent, so it is usually negative. With ascent -56
        // and descent 15, h is -41 and y is the centre plus 20.5, which puts the middle of the
        // glyphs on the centre line.
        int y = (int) ((this.getHeight() / 2) - (h / 2));

        // The top and bottom labels share x, which is centred on the width of one "w" rather than
        // on their own text, so longer labels extend to the right. Their baselines are fixed at 70
        // px from the top and 40 px above the bottom.
        if (!StringUtils.isEmpty(t)) {
            canvas.drawText(t, x, 70, tPaint);
        }

        // The left label starts 40 px from the left edge. The right label below ends 10 px from
        // the right edge because its own measured width is subtracted.
        if (!StringUtils.isEmpty(l)) {
            canvas.drawText(l, 40, y, tPaint);
        }

        if (!StringUtils.isEmpty(r)) {
            canvas.drawText(r, (int) (this.getWidth() - tPaint.measureText(r) - 10), y, tPaint);
        }

        if (!StringUtils.isEmpty(b)) {
            canvas.drawText(b, x, getHeight() - 40, tPaint);
        }

        // The centre text is the only label centred on its own measured width.
        if (!StringUtils.isEmpty(mouse)) {
            int xx = (int) ((this.getWidth() / 2) - (tPaint.measureText(mouse) / 2));
            canvas.drawText(mouse, xx, y, tPaint);
        }
    }

    public void down() {
        innerCenterX = viewCenterX;
        innerCenterY = viewCenterY;
        invalidate();
    }

    /**
     * Clamps the knob the same way as the gamepad rocker, but sends nothing here. Key output
     * happens only in moveRocker().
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

        invalidate();
    }

    private boolean topDown;
    private boolean bottomDown;
    private boolean leftDown;
    private boolean rightDown;

    public void moveRocker() {
        // atan2 works in screen coordinates, where y grows downwards, so positive angles turn
        // clockwise from the right and the first sector is down-right. Negative results are moved
        // into 0..2π. The bounds below are odd multiples of π/8, giving eight 45° sectors, each
        // centred on a direction. Example: a knob 30 px left and 30 px up gives -3π/4, which
        // becomes about 3.93 and falls in the up-left sector.
        float rad = (float) Math.atan2(innerCenterY - viewCenterY, innerCenterX - viewCenterX);
        if (rad < 0) {
            rad += (2 * Math.PI);
        }
        Log.d(TAG, "右下 0.3926991 ~ " + 1.1780972F);
        // The tag must be an AutoKeyboardData, or the cast fails. A null tag fails on the field
        // reads.
        AutoKeyboardData s = ((AutoKeyboardData) getTag());
        int codeT = s.dirTCode;
        int codeB = s.dirBCode;
        int codeR = s.dirRCode;
        int codeL = s.dirLCode;
        // The diagonal sectors send a true call for both their keys on every call and release
        // nothing. A key held from an earlier sector therefore stays held until a cardinal sector
        // or releaseLabel() sends its false call.
        if (rad > 0.3926991F && rad <= 1.1780972F) {//右下
            Log.e(TAG, "moveRocker: 右下");
            MaxviewerCommunicator.communicator.KeyEvent(true, codeR, false, false, false);
            MaxviewerCommunicator.communicator.KeyEvent(true, codeB, false, false, false);
            rightDown = true; bottomDown = true;
        } else if (rad > 1.1780972F && rad <= 1.9634955F) {//下
            if (topDown) { MaxviewerCommunicator.communicator.KeyEvent(false, codeT, false, false, false); topDown = false; }
            if (rightDown) { MaxviewerCommunicator.communicator.KeyEvent(false, codeR, false, false, false);rightDown = false; }
            if (leftDown) {MaxviewerCommunicator.communicator.KeyEvent(false, codeL, false, false, false); leftDown = false; }
            bottomDown = true;
            MaxviewerCommunicator.communicator.KeyEvent(true, codeB, false, false, false);
            Log.e(TAG, "moveRocker: 下");
        } else if (rad > 1.9634955F && rad <= 2.7488935F) {//左下
            MaxviewerCommunicator.communicator.KeyEvent(true, codeB, false, false, false);
            MaxviewerCommunicator.communicator.KeyEvent(true, codeL, false, false, false);
            bottomDown = true; leftDown = true;
            Log.e(TAG, "moveRocker:左下 ");
        } else if (rad > 2.7488935F && rad <= 3.5342917F) {//左
            Log.e(TAG, "moveRocker:左 , code = "+codeL);
            leftDown = true;
            MaxviewerCommunicator.communicator.KeyEvent(true, codeL, false, false, false);
            if(topDown){
                MaxviewerCommunicator.communicator.KeyEvent(false, codeT, false, false, false);
                topDown = false;
            }
            if(bottomDown){
                MaxviewerCommunicator.communicator.KeyEvent(false, codeB, false, false, false);
                bottomDown = false;
            }
            if(rightDown){
                MaxviewerCommunicator.communicator.KeyEvent(false, codeR, false, false, false);
                rightDown = false;
            }

        } else if (rad > 3.5342917F && rad <= 4.31969F) {//左上
            MaxviewerCommunicator.communicator.KeyEvent(true, codeT, false, false, false);
            MaxviewerCommunicator.communicator.KeyEvent(true, codeL, false, false, false);
            leftDown = true; topDown = true;
            Log.e(TAG, "moveRocker: 左上");
        } else if (rad > 4.31969F && rad <= 5.105088F) {//上
            if (bottomDown) { MaxviewerCommunicator.communicator.KeyEvent(false, codeB, false, false, false); bottomDown = false; }
            if (rightDown) { MaxviewerCommunicator.communicator.KeyEvent(false, codeR, false, false, false); rightDown = false; }
            if (leftDown) {MaxviewerCommunicator.communicator.KeyEvent(false, codeL, false, false, false); leftDown = false; }
            topDown = true;
            MaxviewerCommunicator.communicator.KeyEvent(true, codeT, false, false, false);
            Log.e(TAG, "moveRocker: 上");
        } else if (rad > 5.105088F && rad <= 5.8904867F) {//右上
            MaxviewerCommunicator.communicator.KeyEvent(true, codeR, false, false, false);
            MaxviewerCommunicator.communicator.KeyEvent(true, codeT, false, false, false);
            rightDown = true; topDown = true;
            Log.e(TAG, "moveRocker: 右上");
        } else { //右
            Log.e(TAG, "moveRocker: 右,  angle = "+rad);
            rightDown = true;
            MaxviewerCommunicator.communicator.KeyEvent(true, codeR, false, false, false);
            if(topDown){
                MaxviewerCommunicator.communicator.KeyEvent(false, codeT, false, false, false);
                topDown = false;
            }
            if(bottomDown){
                MaxviewerCommunicator.communicator.KeyEvent(false, codeB, false, false, false);
                bottomDown = false;
            }
            if(leftDown){
                MaxviewerCommunicator.communicator.KeyEvent(false, codeL, false, false, false);
                leftDown = false;
            }
        }
    }

    /**
     * Sends a false call for every key whose flag is set, then clears the flags, so a second call
     * sends nothing. The codes are read again from the tag, so it needs the same AutoKeyboardData
     * that moveRocker used.
     */
    public void releaseLabel() {
        AutoKeyboardData s = ((AutoKeyboardData) getTag());
        int codeT = s.dirTCode;
        int codeB = s.dirBCode;
        int codeR = s.dirRCode;
        int codeL = s.dirLCode;
        if(topDown){
            MaxviewerCommunicator.communicator.KeyEvent(false, codeT, false, false, false);
            topDown = false;
        }
        if(bottomDown){
            MaxviewerCommunicator.communicator.KeyEvent(false, codeB, false, false, false);
            bottomDown = false;
        }
        if(rightDown){
            MaxviewerCommunicator.communicator.KeyEvent(false, codeR, false, false, false);
            rightDown = false;
        }
        if(leftDown){
            MaxviewerCommunicator.communicator.KeyEvent(false, codeL, false, false, false);
            leftDown = false;
        }
    }

    private long lastTouchTime = 0;
}
