/*
 * TextView button that follows the finger inside a width derived from the root layout and, on
 * release, either counts as a tap or snaps to the left or right edge. onMeasure computes the drag
 * bounds and a fresh layout params object. During MOVE, onTouchEvent moves the view with layout.
 * On UP it reports through DragViewClick with 2 for a tap, 0 for the right edge and 1 for the
 * left. setDragClick and a measure pass must both happen before the first release, since UP uses
 * the callback and params without checks.
 */
package com.pelviza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.utils.ScreenUtils;
import com.pelviza.utils.StringUtils;

//可拖动、松手后贴边的按钮
public class DragView extends TextView
{
	private int rootWidth;
	private int screenWidth,screenHeight;
	private int width,height;
	/**
	 * Latest raw touch position with the status bar height removed; compared with the down
	 * position on release.
	 */
	public float xInScreen;
	public float yInScreen;
	private float xDownInScreen;
	private float yDownInScreen;
	private float xDistance,yDistance;
	private float downX,downY;
	private RelativeLayout.LayoutParams params;
	public boolean isRight = true;
	private int leftPos,rightPos,topPos,bottomPos;
	private String TAG = "DragView";
	/**
	 * Set only on a tap, as the raw down Y minus half the in-view down Y, e.g. 400 - 20/2 = 390.
	 */
	public int y;
	private Context context;
	private boolean isDrag = false;

	public boolean isDrag(){
		return isDrag;
	}
	public DragView(Context context)
	{
		super(context);
		this.context = context;
	}
	public DragView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	private DragViewClick dragClick;
	public void setDragClick(DragViewClick dragClick)
	{
		this.dragClick = dragClick;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.width = getMeasuredWidth();
		this.height = getMeasuredHeight();
		// With a root width from setScreenWidth, both RemoteCanvasActivity.leftPx and rightPx are
		// removed; otherwise only rightPx is taken off the screen width.
		if (rootWidth != 0)
			screenWidth = rootWidth - RemoteCanvasActivity.rightPx - RemoteCanvasActivity.leftPx;
		else
			screenWidth = ScreenUtils.getScreenWidth(context) - RemoteCanvasActivity.rightPx ;
		screenHeight = ScreenUtils.getScreenHeight(context);
		// A new 61 by 40 dp params object is built on each measure, so the snap margins set on
		// release always start from this size.
		params = new RelativeLayout.LayoutParams(StringUtils.dip2px(context, 61),StringUtils.dip2px(context, 40));
	}

	/**
	 * 设置根布局的宽度
	 * @param width
	 */
	public  void setScreenWidth(int width) {
		rootWidth = width;
	}

	public int getStatusBarHeight(){
		// Looks up the platform's status_bar_height dimension and returns it in pixels.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		return statusBarHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		if (!isEnabled())
			return false;
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Reset on each down and set once a move passes 5 px, so isDrag() reports whether the
			// current gesture dragged.
			isDrag = false;
			downX = event.getX();
			downY = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();//状态栏高度
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			xDistance = event.getX() - downX;
			yDistance = event.getY() - downY;
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			// Moves of 5 px or less on both axes leave the view in place.
			if (Math.abs(xDistance) > 5 || Math.abs(yDistance) > 5){
				isDrag = true;
				leftPos = (int) (getLeft() + xDistance);
				rightPos = leftPos + width;
				topPos = (int) (getTop() + yDistance);
				bottomPos = topPos + height;
				if (leftPos < 0){
					leftPos = 0;
					rightPos = leftPos + width;
				}
				if (rightPos > screenWidth){
					rightPos = screenWidth;
					leftPos = rightPos - width;
				}
				if (topPos < 0){
					topPos = 0;
					bottomPos = topPos + height;
				}
				if (bottomPos > screenHeight){
					bottomPos = screenHeight;
					topPos =  bottomPos - height;
				}
				layout(leftPos, topPos, rightPos, bottomPos);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release within 30 px of the down point on both axes, in raw screen coordinates,
			// counts as a tap even if the view moved slightly.
			if(Math.abs(xDownInScreen - xInScreen) < 30 && Math.abs(yDownInScreen - yInScreen) < 30)
			{
				//点击按钮
				y = (int) yDownInScreen - (int) downY/2;
				dragClick.dragClick(2);
			}
			else
			{
				// A release right of the bound's midpoint snaps right. Example: screenWidth 1000
				// and xInScreen 700 give 500 - 700 < 0, so leftMargin becomes 1000 - width -
				// leftPx.
				if (screenWidth/2 - xInScreen < 0){
					//靠右位置
					params.leftMargin = screenWidth - width - RemoteCanvasActivity.leftPx;
					// The top margin keeps 50 dp below the touch point on screen. With
					// screenHeight 1920, 50 dp as 150 px and yInScreen 1800, 1950 > 1920, so
					// topMargin is 1770; a negative Y becomes 0.
					float i = yInScreen + ScreenUtils.dip2px(context,50);
					if( i > screenHeight)
					{
						params.topMargin = screenHeight - ScreenUtils.dip2px(context,50);
					}
					else
					{
						if((int) yInScreen < 0)
						{
							params.topMargin = 0;
						}
						else
						{
							params.topMargin = (int) yInScreen;
						}
					}
					dragClick.dragClick(0);
					isRight = true;
				}
				else
				{
					//靠左位置
					isRight = false;
					params.leftMargin = 0;
					float i = yInScreen + ScreenUtils.dip2px(context,50);
					if( i > screenHeight)
					{
						params.topMargin = screenHeight - ScreenUtils.dip2px(context,50);
					}
					else
					{
						if((int) yInScreen < 0)
						{
							params.topMargin = 0;
						}
						else
						{
							params.topMargin = (int) yInScreen;
						}
					}
					dragClick.dragClick(1);
				}
				// Applying the margins triggers a new layout that places the button at the snapped
				// edge.
				setLayoutParams(params);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		return true;
	}
}
