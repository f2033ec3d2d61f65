/*
 * Image view the user drags with one finger, kept inside the screen, whose frame is reported to an
 * OnPositionChangeListener after each step. onMeasure reads the current frame unless setPosition
 * has fixed it, and takes the real display size. ACTION_MOVE moves the view with layout and stores
 * the new frame, which the getters return and DragViewLayout uses in its own layout pass.
 * ACTION_UP reports fingerUp with the view's tag.
 */
package com.pelviza.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelviza.activity.MoveKeyActivity;
import com.pelviza.activity.RemoteCanvasActivity;

public class FreeView extends AppCompatImageView
{
    /**
     * Frame in parent coordinates, from onMeasure, setPosition or the latest accepted move.
     */
    private int l, r, t, b;
    private float downX, downY;
    private int width, height;
    private int screenWidth, screenHeight;
    private OnPositionChangeListener mPositionChangeListener;
    private boolean isSet;
    private String TAG = "FreeView";
    private Context context;

    public FreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.context = context;
    }
    public FreeView(Context context) {
        this(context,null);
    }
    public FreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();
        if (!isSet) {
            this.l = getLeft();
            this.r = l + width;
            this.t = getTop();
            this.b = t + height;
        }

        // getRealSize gives the full display size including system bars; the width may be replaced
        // during moves.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // super runs first so press and click listeners still get the event; a disabled view
        // returns false after that.
        super.onTouchEvent(event);
        if (!isEnabled())
            return false;

        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float xDistance = event.getX() - downX;
            float yDistance = event.getY() - downY;

            // A nonzero parentRight from MoveKeyActivity, else from RemoteCanvasActivity, becomes
            // the right limit in place of the display width.
            if (MoveKeyActivity.parentRight != 0){

                screenWidth = MoveKeyActivity.parentRight;
            } else if (RemoteCanvasActivity.parentRight != 0){

                screenWidth = RemoteCanvasActivity.parentRight;
            }

            // Touch coordinates are relative to the view, so this is the finger's offset from
            // where it first touched the view; offsets of 10 px or less on both axes are ignored.
            if (Math.abs(xDistance) > 10 || Math.abs(yDistance) > 10){
            	//移动时候的原点坐标
                this.l = (int) (getLeft() + xDistance);
                this.r = l + width;
                this.t = (int) (getTop() + yDistance);
                this.b = t + height;
                /** 范围判断*/
                if (l < 0){

                    l = 0;
                    r = 0 + width;
                }
                // Right is clamped after left, so a view wider than the limit ends up
                // right-aligned with a negative left. Example: screenWidth 1080, width 150 and a
                // raw r of 1200 give r = 1080 and l = 930.
                if (r > screenWidth){

                    r = screenWidth;
                    l = r - width;
                }
                if (t < 0){
                    t = 0;
                    b = 0 + height;
                }
                if (b > screenHeight){
                    b = screenHeight;
                    t = b - height;
                }
                layout(l, t, r, b);
                if (mPositionChangeListener != null) {
                    // The tag is cast to String, so a tag of any other type throws here.
                    mPositionChangeListener.onPositionChange((String) getTag(), l, t, r, b);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mPositionChangeListener != null) {
                mPositionChangeListener.fingerUp((String) getTag());
            }
            setPressed(false);
            break;
        case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            break;
        default:
            break;
        }
        // Consumes every event while enabled so the whole gesture stays with this view.
        return true;
    }


    public int getLeftPosition() {
        return l;}

    public int getTopPosition() {
        return t;}

    public int getRightPosition() {
        return r;}

    public int getBottomPosition() {
        return b;}

    /**
     * Marks the frame as set so later measure passes keep it; the view moves only when a parent
     * lays it out from the getters.
     */
    public void setPosition(int left, int top, int right, int bottom) {
        isSet = true;
        this.l = left;
        this.t = top;
        this.r = right;
        this.b = bottom;
    }

    public void setOnPositionChangeListener(FreeView.OnPositionChangeListener listener) {
        mPositionChangeListener = listener;
    }

    /**
     * Drag callback: onPositionChange gets the tag and clamped frame on each accepted move step,
     * and fingerUp gets the tag on release.
     */
    public interface OnPositionChangeListener {
        void onPositionChange(String tag,int left, int top, int right, int bottom);
        void fingerUp(String tag);
    }
}
