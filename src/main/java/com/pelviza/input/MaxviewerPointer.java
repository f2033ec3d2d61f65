/*
 * Turns local mouse, touch and key input into absolute or relative pointer events for a
 * MaxviewerCommunicator. Buttons and wheel steps are encoded as a bit mask: left 2, middle 4,
 * right 8, wheel up 16, wheel down 32, forward 64. onLocalMouseAbsoluteEvent and
 * onLocalMouseRelativeEvent build the mask from each event. Gesture-style calls such as
 * leftButtonDown, moveMouse and releaseButton instead keep a running buttonMask and last position,
 * and send through SendMouseEvent. Both absolute paths apply adjustScaleX/Y when adjustGeometry is
 * set, and the synchronized cursor-hide flag switches the absolute handler to a relative nudge.
 */
package com.pelviza.input;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.maxviewer.MaxviewerCommunicator;

public class MaxviewerPointer {
	private static final String TAG = "MaxviewerPointer";
	/**
	 * Button and wheel bits are ORed together, so several can be set in one event; for example,
	 * left plus wheel up is 18.
	 */
	public static final short MOUSE_LEFT_BUTTON_BIT = 2;
	public static final short MOUSE_MIDDLE_BUTTON_BIT = 4;
	public static final short MOUSE_RIGHT_BUTTON_BIT = 8;
	public static final short MOUSE_WHEEL_UP_BIT = 16;
	public static final short MOUSE_WHEEL_DOWN_BIT = 32;

	private static final short MOUSE_X4_BUTTON_BIT = 64;
	private static final short MOUSE_X5_BUTTON_BIT = 128;

	private MaxviewerCommunicator communicator;
	/**
	 * Holds the last pointer position in local, unscaled coordinates; scaling is applied only when
	 * sending.
	 */
	private int mouseX;
	private int mouseY;
	/**
	 * A value of 1 sends onLocalMouseAbsoluteEvent down the hidden-cursor branch, and any other
	 * value uses absolute positioning. After initialisation it is read and written only through
	 * the synchronized getter and setter.
	 */
	private int cursorHideFlag=0;
	public MaxviewerPointer(MaxviewerCommunicator communicator) {
		this.communicator = communicator;
		// Starts at the centre of the remote screen, so 1920x1080 gives (960, 540). The size is
		// read once here, so later changes to the communicator's size don't move this point.
		this.mouseX = communicator.remoteWidth / 2;
		this.mouseY = communicator.remoteHeight / 2;
	}

	/**
	 * Handles only the Back key. ACTION_DOWN sends a zero-length relative move with the
	 * right-button bit, and any other action sends the same move with no buttons, so a press and
	 * release together make a right click. Other key codes return false.
	 */
	public boolean onMouseKeyEvent(int keyCode, KeyEvent evt)
	{
		boolean result = false;
		int button = 0;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if(evt.getAction()==KeyEvent.ACTION_DOWN)
				button = MOUSE_RIGHT_BUTTON_BIT;
			this.communicator.MouseRelativeEvent(0, 0, button);
			result = true;
			break;
		}
		return result;
	}

	public boolean onLocalMouseAbsoluteEvent(MotionEvent evt , View view) {

		int mouseButtonBehavior = evt.getButtonState();

		int mouseButtonFlags = 0;

		if ((mouseButtonBehavior & MotionEvent.BUTTON_PRIMARY) > 0)
			mouseButtonFlags |= MOUSE_LEFT_BUTTON_BIT;
		// The Back mouse button is folded into the right button.
		if ((mouseButtonBehavior & MotionEvent.BUTTON_SECONDARY) > 0
				|| (mouseButtonBehavior & MotionEvent.BUTTON_BACK) > 0)
			mouseButtonFlags |= MOUSE_RIGHT_BUTTON_BIT;
		if ((mouseButtonBehavior & MotionEvent.BUTTON_TERTIARY) > 0)
			mouseButtonFlags |= MOUSE_MIDDLE_BUTTON_BIT;
		if ((mouseButtonBehavior & MotionEvent.BUTTON_FORWARD) > 0)
			mouseButtonFlags |= MOUSE_X4_BUTTON_BIT;

		// The else binds to the inner if. During a scroll, a negative vertical axis sets wheel
		// down and a zero or positive one sets wheel up; non-scroll events get no wheel bit.
		if (evt.getActionMasked() == MotionEvent.ACTION_SCROLL)
			if (evt.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f)
				mouseButtonFlags |= MOUSE_WHEEL_DOWN_BIT;
			else
				mouseButtonFlags |= MOUSE_WHEEL_UP_BIT;

		// In hidden-cursor mode, if driver cursor capture is enabled, the event is consumed
		// without sending anything. Otherwise a relative move of (1, 1) carrying the button flags
		// is sent and false is returned, so the caller sees the event as not handled.
		if(getCursorHideflag()==1)
		{
			if(this.communicator.driverCursorCpatureEnable)
				return true;
			Log.e("bmt", "drop motion");
			this.communicator.MouseRelativeEvent(1,1,mouseButtonFlags);
			return false;
		}
		else
		{
		// In TV mode or BigToSmall the raw X is used. Otherwise the canvas's left offset is
		// subtracted, so X 500 with leftPx 120 gives 380.
		if(MaxviewerCommunicator.tvMode || MaxviewerCommunicator.BigToSmall)
			this.mouseX =(int) evt.getX();
		else{

			this.mouseX =(int) evt.getX()-RemoteCanvasActivity.leftPx;
		}
		if(MaxviewerCommunicator.tvMode)
			this.mouseY = (int) evt.getY();
		else
			this.mouseY = (int) evt.getY() - (view.getRootView().getHeight()  - view.getHeight());

		if (communicator.adjustGeometry) {
			// Only the sent values are scaled; mouseX and mouseY keep local values. The int cast
			// truncates, so 420 * 1.5 gives 630 and 421 * 1.5 gives 631.
			int x =  (int) (this.mouseX * communicator.adjustScaleX);
			int y =  (int) (this.mouseY * communicator.adjustScaleY);
			communicator.MouseAbsoluteEvent(x,y, mouseButtonFlags);
		} else {
			communicator.MouseAbsoluteEvent(this.mouseX, this.mouseY, mouseButtonFlags);
		}
		

		}
		return true;
	}

	/**
	 * Sends the event's coordinates as a relative delta: each value is rounded, then every rounded
	 * historical sample is added. X 2.4 with history 1.6 and -0.5 gives 2 + 2 + 0 = 4. No
	 * adjustScale is applied here, mouseX and mouseY are not updated, and the method always
	 * returns true.
	 */
	public boolean onLocalMouseRelativeEvent(MotionEvent evt) {

		int mouseButtonBehavior = evt.getButtonState();

		int mouseButtonFlags = 0;

		if ((mouseButtonBehavior & MotionEvent.BUTTON_PRIMARY) > 0)
			mouseButtonFlags |= MOUSE_LEFT_BUTTON_BIT;
		if ((mouseButtonBehavior & MotionEvent.BUTTON_SECONDARY) > 0
				|| (mouseButtonBehavior & MotionEvent.BUTTON_BACK) > 0)
			mouseButtonFlags |= MOUSE_RIGHT_BUTTON_BIT;
		if ((mouseButtonBehavior & MotionEvent.BUTTON_TERTIARY) > 0)
			mouseButtonFlags |= MOUSE_MIDDLE_BUTTON_BIT;
		if ((mouseButtonBehavior & MotionEvent.BUTTON_FORWARD) > 0)
			mouseButtonFlags |= MOUSE_X4_BUTTON_BIT;
	
		if (evt.getActionMasked() == MotionEvent.ACTION_SCROLL)
			if (evt.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f)
				mouseButtonFlags |= MOUSE_WHEEL_DOWN_BIT;
			else
				mouseButtonFlags |= MOUSE_WHEEL_UP_BIT;

		int x, y;

		x = Math.round(evt.getX());
		y = Math.round(evt.getY());

		// process historical points
		for (int i = 0; i < evt.getHistorySize(); i++) {
			x += Math.round(evt.getHistoricalX(i));
			y += Math.round(evt.getHistoricalY(i));
		}
		communicator.MouseRelativeEvent(x, y, mouseButtonFlags);
		
		return true;
	}

	public int getX()
	{
		return this.mouseX;
	}
	public int getY()
	{
		return this.mouseY;
	}
	
	/**
	 * Button bits accumulate in buttonMask until releaseButton or moveMouse clears them, so left
	 * down then right down sends 2 and then 10.
	 */
	public void leftButtonDown( int x, int y)
	{
		this.buttonMask |= MOUSE_LEFT_BUTTON_BIT;
		this.mouseX = x;
		this.mouseY = y;
		SendMouseEvent( x, y, this.buttonMask);
	}
	
	public void middleButtonDown( int x, int y)
	{
		
		this.buttonMask |= MOUSE_MIDDLE_BUTTON_BIT;
		this.mouseX = x;
		this.mouseY = y;
		SendMouseEvent( x, y, this.buttonMask);
	}
	
	public void rightButtonDown( int x, int y)
	{
		this.buttonMask |= MOUSE_RIGHT_BUTTON_BIT;
		this.mouseX = x;
		this.mouseY = y;
		SendMouseEvent( x, y, this.buttonMask);
	}
	
	/**
	 * moveMouseButtonDown and moveMouseButtonUp both move with whichever buttons are currently
	 * held.
	 */
	public void moveMouseButtonDown( int x, int y)
	{
		this.mouseX = x;
		this.mouseY = y;
		SendMouseEvent( x, y, this.buttonMask);
	}
	
	public void moveMouseButtonUp( int x, int y)
	{
		this.mouseX = x;
		this.mouseY = y;
		SendMouseEvent( x, y, this.buttonMask);
	}
	
	/**
	 * Clears every held button and wheel bit and sends a mask of 0 at the given point.
	 */
	public void releaseButton(int x, int y)
	{
		this.buttonMask = 0;
		this.mouseX = x;
		this.mouseY = y;
		SendMouseEvent( x, y, this.buttonMask);
	}
	/**
	 * Releases at the last stored position.
	 */
	public void releaseButton()
	{
		this.buttonMask = 0;
		SendMouseEvent( this.mouseX, this.mouseY, this.buttonMask);
	}
	
	/**
	 * The wheel bits are removed from buttonMask after the event, so later sends do not repeat
	 * them.
	 */
	public void scrollUp(int x, int y)
	{
		// Does not update the stored position. With left held, this sends 18 and then leaves 2 in
		// the mask.
		this.buttonMask |= MOUSE_WHEEL_UP_BIT;
		SendMouseEvent( x, y, this.buttonMask);
		this.buttonMask &= ~MOUSE_WHEEL_UP_BIT;
	}
	
	public void scrollDown(int x, int y)
	{
		this.buttonMask |= MOUSE_WHEEL_DOWN_BIT;
		SendMouseEvent( x, y, this.buttonMask);
		this.buttonMask &= ~MOUSE_WHEEL_DOWN_BIT;
	}
	
	/**
	 * Sends a hover move, so any held buttons are dropped in the same event.
	 */
	public void moveMouse(int x, int y)
	{
		this.buttonMask = 0;
		this.mouseX = x;
		this.mouseY = y;
		SendMouseEvent( x, y, this.buttonMask);
	}
	
	public void scrollLeft(int x, int y)
	{
		// TODO
	}
	
	public void scrollRight(int x, int y)
	{
		// TODO
	}
	
	/**
	 * Scales local coordinates when adjustGeometry is set, truncating toward zero: (100, 50) with
	 * scales 2.0 and 1.5 becomes (200, 75).
	 */
	public void SendMouseEvent(int x, int y, int bm){
		if (communicator.adjustGeometry) {
			x =  (int) (x * communicator.adjustScaleX);
			y =  (int) (y * communicator.adjustScaleY);
		} 
		this.communicator.MouseAbsoluteEvent(x, y, bm);
	}
	/**
	 * Scales a relative delta the same way and always sends no buttons. Small deltas can truncate
	 * to 0, as 1 * 0.5 does.
	 */
	public void sendMouseRelativeEvent(int x,int y)
	{
		if (communicator.adjustGeometry) {
			x =  (int) (x * communicator.adjustScaleX);
			y =  (int) (y * communicator.adjustScaleY);
		} 
		this.communicator.MouseRelativeEvent(x, y, 0);
	}
	/**
	 * Holds the button state for the gesture methods; unlike cursorHideFlag, it is accessed
	 * without synchronization.
	 */
	private int buttonMask = 0;
	public synchronized  void setCursorHideflag(int x)
	{
		this.cursorHideFlag = x;
	}
	public synchronized  int getCursorHideflag()
	{
		return this.cursorHideFlag;
	}
}
