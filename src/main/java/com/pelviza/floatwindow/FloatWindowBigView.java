/*
 * Expanded floating window: it inflates its layout, copies the layout's declared size into static
 * fields, and wires five menu buttons and two back buttons. Item positions only exist after
 * layout, so the arrangement runs in a global layout callback. There, FloatWindowSmallView.viewInL
 * picks which back button stays visible, and the five buttons are placed on an arc around it. A
 * menu tap sends a numeric code to the static listener. A back tap asks MyWindowManager to remove
 * this window and then create the small one.
 */
package com.pelviza.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelviza.vegarena.R;

import java.util.ArrayList;
import java.util.List;

public class FloatWindowBigView extends LinearLayout {

	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;

	/**
	 * Shared by all instances and null until setFloatClick runs, so it must be set before any menu
	 * button is tapped.
	 */
	private static FloatBoolClickListener floatClick;
	
	Context mcontext;
	
	/**
	 * Keeps the last code sent, shared across instances.
	 */
	private static int type;

	public static void setFloatClick(FloatBoolClickListener clickListener) {
		floatClick = clickListener;
	}

	

	public FloatWindowBigView(final Context context) {
		super(context);
		mcontext = context;
		LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
		View view = findViewById(R.id.big_window_layout);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		final Button back = (Button) findViewById(R.id.back);
		final Button backr = (Button)findViewById(R.id.back_r);
		backr.setOnClickListener(new childClick());
		back.setOnClickListener(new childClick());
		// The listener is never removed, so each layout pass hides the same back button again,
		// re-finds and re-wires the five buttons, and recomputes their positions.
		back.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (FloatWindowSmallView.viewInL){
					backr.setVisibility(GONE);
					createCircleLayout(back,getChildView());
				} else {
					back.setVisibility(GONE);
					createCircleLayout(backr,getChildView());
				}
			}
		});
	}
	
	/**
	 * 从下滑出动画
	 * @return	移动动画
	 */
	public static TranslateAnimation moveToViewLocation(){
		// X stays fixed while Y starts one full own-height below and moves to 0 over 500 ms, so
		// the view slides up into place.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				 TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				 TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				 TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				 TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		 mHiddenAction.setDuration(500);
		 return mHiddenAction;
	}

	/**
	 * Places each item's center at a distance from the anchor's center of half the smaller side of
	 * the anchor's parent, minus half the item's larger side. Angles run from straight up,
	 * clockwise when viewInL and counter-clockwise otherwise, in steps of 220/total degrees.
	 * Example: an anchor 40x40 at (0,80) gives center (20,100), and a 200x300 parent gives radius
	 * 100. A 40x40 item gives 80, so step 44 degrees. Index 0 lands at top-left (0,0), and index 1
	 * at (75.6,42.5) minus 20, truncated to (55,22).
	 */
	private void createCircleLayout(View parentView, List<View> subMenuItems){
		//当前布局的中心点坐标
		Double centerX, centerY;
		//子Item的布局半径
		Integer radius;
		//子Item扫过的夹角
		Double sweep = 0.0;

		int[] viewLocation = {(int)parentView.getX(), (int)parentView.getY()};

		//获取当前布局的中心坐标
		centerX = viewLocation[0] + (double) (parentView.getWidth()/2);
		centerY = viewLocation[1] + (double) (parentView.getHeight()/2);

		//获取当前父布局的半径
		int width = ((View)parentView.getParent()).getWidth();
		int height = ((View)parentView.getParent()).getHeight();
		int length = Math.min(width,height);
		radius = length/2;

        Integer total = subMenuItems.size();
        sweep = 220.0 / total;
        // Flipping the sign mirrors the arc to the other side, because sin changes sign while cos
        // does not.
        if(!FloatWindowSmallView.viewInL)sweep = -sweep;

		for (Integer index = 0; index < total; index++) {

			View childView = subMenuItems.get(index);

			//子布局中心所在圆的半径
			Integer layoutRadius = radius - (Math.max(childView.getWidth(),childView.getHeight())/2);

			Double angle = sweep * (Math.PI / 180) * index;
			Double offsetX = Math.sin(angle) * layoutRadius;
			Double offsetY = Math.cos(angle) * layoutRadius;

			//子控件的真实坐标
			Double targetX = centerX + offsetX;
			Double targetY = centerY - offsetY;

			//将targetX targetY转换成子布局的左上角坐标
			targetX = targetX - (childView.getWidth()/2);
			targetY = targetY - (childView.getHeight()/2);

			childView.setX(targetX.intValue());
			childView.setY(targetY.intValue());
		}
	}

	/**
	 * List order close_1 to close_5 fixes each button's index, and so its angle, on the arc.
	 */
	private List<View> getChildView(){
		List<View> list = new ArrayList<>();
		Button b1 = (Button)findViewById(R.id.close_1);
		Button b2 = (Button)findViewById(R.id.close_2);
		Button b3 = (Button)findViewById(R.id.close_3);
		Button b4 = (Button)findViewById(R.id.close_4);
		Button b5 = (Button)findViewById(R.id.close_5);
		b1.setOnClickListener(new childClick());
		b2.setOnClickListener(new childClick());
		b3.setOnClickListener(new childClick());
		b4.setOnClickListener(new childClick());
		b5.setOnClickListener(new childClick());
		list.add(b1);
		list.add(b2);
		list.add(b3);
		list.add(b4);
		list.add(b5);
		return list;
	}
	/**
	 * Codes do not follow the button numbers: close_1 sends 2, close_2 sends 3, close_3 sends 1,
	 * close_4 sends 4 and close_5 sends 5.
	 */
	class childClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if(i == R.id.close_5){
				type = 5;
				floatClick.clickFloat(type,mcontext);
			}else if(i == R.id.close_1){
				type = 2;
				floatClick.clickFloat(type,mcontext);
			}else if(i == R.id.close_2){
				type = 3;
				floatClick.clickFloat(type,mcontext);
			}else if(i == R.id.close_3){
				type = 1;
				floatClick.clickFloat(type,mcontext);
			}else if(i == R.id.close_4){
				type = 4;
				floatClick.clickFloat(type,mcontext);
			}else if(i == R.id.back_r || i == R.id.back){
				// The big window is removed before the small one is created, so the two are never
				// added together by this path.
				MyWindowManager.removeBigWindow(mcontext);
				MyWindowManager.createSmallWindow(mcontext);
			}
		}
	}
}
