/*
 * Image view that the user drags with one finger and pinch-scales with two, keeping its frame
 * inside the screen and reporting moves to a listener. onMeasure captures the current frame and
 * the real display size. onTouchEvent sends single-pointer moves to oneFingerMove and two-pointer
 * moves to the scale code. setPosition lets a caller fix the stored frame before measuring so it
 * is not overwritten. The stored frame l, t, r, b is what the position getters return and what is
 * passed to the listener's onPositionChange.
 */
package com.pelviza.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelviza.Interface.OnPositionChangeListener;
import com.pelviza.activity.MoveKeyActivity;
import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.activity.RemoteInputActivity;
import com.pelviza.utils.StringUtils;

public class DragScaleView extends AppCompatImageView
{
	/**
	 * Last frame in parent coordinates, seeded from the layout in onMeasure, from setPosition, or
	 * from each accepted drag step.
	 */
	private int l, r, t, b;
	private float downX, downY;
	/**
	 * Single-finger dragging is allowed only while this is true; a two-pointer down clears it and
	 * ACTION_UP restores it, so the finger left over from a pinch does not start a drag.
	 */
	private boolean isMove;
	/**
	 * Pointer spacing when the second finger went down; each pinch move compares against it.
	 */
	private double oldDist;
	private double moveDist;
	private static final float SCALE_MIN = 0.5f;  //缩放的最小倍数
	public static final float SCALE_MAX = 2.5f;//缩放的最大倍数
	private int width, height;
	private int screenWidth;
	private int screenHeight;
	private OnPositionChangeListener mPositionChangeListener;
	private boolean isSet;
	private String TAG = "FreeView";
	private Context context;


	public DragScaleView(Context context,  AttributeSet attrs,  int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		isMove = true;
		this.context = context;
	}
	public DragScaleView(Context context) {
		this(context,null);
	}
	public DragScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.width = getMeasuredWidth();
		this.height = getMeasuredHeight();
		// Once setPosition has run, later measure passes keep the caller's frame instead of
		// reading the current layout.
		if (!isSet)
		{
			this.l = getLeft();
			this.r = l + width;
			this.t = getTop();
			this.b = t + height;
		}

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		// getRealSize includes the system bar areas, so screenHeight is the full display height
		// used for the bottom clamp.
		windowManager.getDefaultDisplay().getRealSize(point);
		screenWidth = point.x;
		screenHeight = point.y;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// super runs first so pressed-state and click handling still see the event; a disabled
		// view then returns false and does nothing else.
		super.onTouchEvent(event);
		if (isEnabled()){}
		else
			return false;

		int action = event.getAction();
		switch (action){
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
			if (event.getPointerCount() == 2){
				oldDist = spacing(event); //计算开始按下两个点之间的距离
				isMove = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && isMove){
				oneFingerMove(event);
			}else if (event.getPointerCount() == 2){
				moveDist = spacing(event); //移动后两个点之间的距离
				double s = moveDist - oldDist; //得到移动前后两点的距离差
				// The spacing change is divided by the view width and added to the current scale.
				// Example: width 150, oldDist 200 and moveDist 260 give s = 60 and a scale of 1.0
				// + 60/150 = 1.4; results below 0.5 or above 2.5 are clamped to those limits.
				float scaleW = (float) (getScaleX() + s / width);  //计算缩放量
				if (scaleW < SCALE_MIN) {
					setScale(SCALE_MIN);
				}          //限定缩小时的最小值 0.5倍
				else if (scaleW > SCALE_MAX) {
					setScale(SCALE_MAX);
				}  //限定放大时的最大值 2.5倍
				else {
					setScale(scaleW);
				}      //记录缩放数据
			}
			break;
		case MotionEvent.ACTION_UP:
			// The view's tag is cast to String, so any tag set on this view must be a String or
			// null.
			if (mPositionChangeListener != null) {
				mPositionChangeListener.fingerUp((String) getTag());
			}
			setPressed(false);
			isMove = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		default:
			break;
		}
		// Every event is consumed while enabled, which keeps the following MOVE and UP events
		// coming to this view.
		return true;
	}

	/**
	 * 多点触控时 计算出两点的距离
	 * @param event
	 * @return
	 */
	private double spacing(MotionEvent event){
		// Only the first two pointers are used; any other pointer count yields 0.
		if (event.getPointerCount() == 2) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return Math.sqrt(x * x + y * y);
		} else{
			return 0;
		}
	}

	/**
	 * 相对于原始图片的缩放比例
	 * @param scale
	 */
	public void setScale(float scale){
		setScaleX(scale);
		setScaleY(scale);
	}

	private void oneFingerMove(MotionEvent event)
	{
		// Both coordinates are relative to this view, so the offset from the down point is how far
		// the finger has pulled the view since its last layout.
		float xDistance = event.getX() - downX;
		float yDistance = event.getY() - downY;

		// A nonzero parentRight published by one of these activities replaces the display width as
		// the right limit; MoveKeyActivity is checked first.
		if (MoveKeyActivity.parentRight != 0){
			screenWidth = MoveKeyActivity.parentRight;
		} else if (RemoteCanvasActivity.parentRight != 0){
			screenWidth = RemoteCanvasActivity.parentRight;
		}

		// Movements of 10 px or less on both axes are ignored so a tap does not shift the view.
		if (Math.abs(xDistance) > 10 || Math.abs(yDistance) > 10)
		{
			this.l = (int) (getLeft() + xDistance);
			this.r = l + width;
			this.t = (int) (getTop() + yDistance);
			this.b = t + height;
			if (l < 0)
			{
				l = 0;
				r = l + width;
			}
			boolean isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
			// Unless the screen layout is large or RemoteInputActivity.inputModel is set,
			// StringUtils.dip2px(getContext(), 90) is taken off the right limit.
			int screenWidthReal = isLargeScreen || RemoteInputActivity.inputModel ? screenWidth : screenWidth - StringUtils.dip2px(getContext(), 90);
			Log.e(TAG, "isLargeScreen = " + isLargeScreen);
			// The right clamp runs after the left clamp, so a view wider than the limit ends up
			// right-aligned with a negative left.
			if (r > screenWidthReal)
			{
				r = screenWidthReal;
				l = r - width;
			}
			if (t < 0)
			{
				t = 0;
				b = t + height;
			}
			if (b > screenHeight)
			{
				b = screenHeight;
				t = b - height;
			}
			int right = getRight();
			Log.i(TAG, "oneFingerMove: getRight()=" + right + ", getX=" + getX());
			Log.e(TAG, "oneFingerMove: screenWidth=" + screenWidth + ", r=" + r + ", b=" + b);
			// Places the view directly with the clamped frame, then reports the same frame under
			// the view's tag.
			layout(l, t, r, b);
			if (mPositionChangeListener != null) {
				mPositionChangeListener.onPositionChange((String) getTag(), l, t, r, b);
			}
		}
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
	 * Only stores the frame and marks it set; nothing moves until a parent's layout pass reads the
	 * getters.
	 */
	public void setPosition(int left, int top, int right, int bottom) {
		isSet = true;
		this.l = left;
		this.t = top;
		this.r = right;
		this.b = bottom;
	}

	public void setOnPositionChangeListener(OnPositionChangeListener listener) {
		mPositionChangeListener = listener;

	}


}
