/*
 * DrawerLayout that never intercepts touch events, so touches are passed on to its child views
 * instead of being claimed by the drawer's own intercept handling.
 */
package com.pelviza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerLayoutView extends DrawerLayout
{
	public DrawerLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayoutView(Context context) {
		super(context);
	}

	public DrawerLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
