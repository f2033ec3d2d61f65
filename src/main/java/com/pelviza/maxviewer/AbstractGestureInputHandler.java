/*
 * Turns Android touch events on the remote canvas into remote mouse actions sent through
 * MaxviewerPointer. Taps become left clicks and a long press starts a left-button drag. Two-finger
 * vertical swipes become wheel scrolls, pinches zoom the canvas, a two-finger touch that neither
 * swipes nor zooms becomes a right click, and a third finger toggles a soft mouse cursor.
 * onTouchEvent must receive each event: it updates the pointer-count flags, then feeds the scale
 * detector and then the gesture detector, which call back into the listener methods here.
 * onScaleBegin, onScale and onScaleEnd share the focus, span and mode fields to decide between
 * swipe, zoom and right click.
 */
package com.pelviza.maxviewer;

import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.android.bc.BCFactory;
import com.pelviza.android.bc.IBCScaleGestureDetector;
import com.pelviza.android.bc.OnScaleGestureListener;
import com.pelviza.input.MaxviewerPointer;

import java.util.LinkedList;
import java.util.Queue;

abstract class AbstractGestureInputHandler extends GestureDetector.SimpleOnGestureListener implements OnScaleGestureListener
{
  private static final String TAG = "AbstractGestureIpHd";
  protected RemoteCanvas canvas;
  protected MaxviewerPointer pointer;
  protected GestureDetector gestureDetector;
  protected IBCScaleGestureDetector scalingGestureDetector;
  /**
   * downX/downY hold the raw view position of the current event and lastX/lastY the previous one,
   * so their difference is the relative mouse delta.
   */
  private int downX, downY, lastX, lastY;

  /**
   * Focus points and finger spans reported by the scale detector; the Initial values are captured
   * in onScaleBegin and the Previous values move forward each time a scroll step fires.
   */
  float xCurrentFocus, yCurrentFocus, xPreviousFocus, yPreviousFocus, xInitialFocus, yInitialFocus, xInitialDiff, yInitialDiff;
  Queue<Float> distXQueue, distYQueue;
  boolean trackballButtonDown;

  boolean inSwiping = false;

  boolean scrollUp    = false;
  boolean scrollDown  = false;
  boolean scrollLeft  = false;
  boolean scrollRight = false;

  /**
   * Number of scroll steps sent per onScale call, recomputed from baseSwipeTime and the detector's
   * frame time.
   */
  long swipeSpeed = 1;

  final long baseSwipeTime = 400;
  /**
   * Swipe thresholds are given in density-independent units and multiplied by the display density
   * in the constructor.
   */
  float xStartSwipeDist = 15;
  float yStartSwipeDist = 15;
  int maxSwipeSpeed = 20;
  float baseSwipeDist = 10;
  float displayDensity = 0;

  boolean disregardNextOnFling = false;

  protected boolean panMode = false;
  protected boolean dragMode = false;
  protected boolean rightDragMode = false;
  protected boolean middleDragMode = false;
  protected boolean singleHandedGesture = false;
  protected boolean singlePointerWasDown = false;
  protected boolean secondPointerWasDown = false;
  protected boolean thirdPointerWasDown = false;

  boolean inScrolling = false;
  boolean inScaling = false;

  final double minScaleFactor = 0.10;

  int prevMouseOrStylusAction = 0; 

  protected float dragX;
  protected float dragY;

  // soft mouse mode
  boolean softMouseMode = false;
  /**
   * Remote pointer position saved when soft mouse mode is turned off.
   */
  int softMouseX = 300;
  int softMouseY = 400;
  int touchX = 300;
  int touchY = 400;
  /**
   * Set by onScaleBegin; while true, onScale ignores the gesture until it moves past a threshold,
   * and onScaleEnd sends a right click if it is still true.
   */
  boolean rightButtonFlag = false;
  /**
   * Set when a zoom happens in soft mouse mode so that the soft cursor is redrawn when a finger
   * lifts.
   */
  boolean scaleUpdateCursorFalge = false;
 
  AbstractGestureInputHandler( RemoteCanvas canvas, MaxviewerPointer pointer )
  {
    this.canvas = canvas;
    this.pointer = pointer;

    gestureDetector = new GestureDetector( canvas.context, this );
    scalingGestureDetector = BCFactory.getInstance().getScaleGestureDetector(canvas.context, this);
    // The same object receives plain, double-tap and scale callbacks.
    gestureDetector.setOnDoubleTapListener( this );

    displayDensity = canvas.getDisplayDensity();

   distXQueue = new LinkedList<Float>();
    distYQueue = new LinkedList<Float>();

    // convert pixels into display points

    xStartSwipeDist = xStartSwipeDist * displayDensity;
    yStartSwipeDist = yStartSwipeDist * displayDensity;

    // With a density of 3.0, 15 becomes 45 px to start a swipe and 10 becomes 30 px of vertical
    // travel per scroll step.
    baseSwipeDist = baseSwipeDist * displayDensity;
  }

  /**
   * Maps a view x to a remote x as absoluteX + (x - leftPx) / zoom, without the leftPx shift on
   * pads; e.g. absoluteX 100, x 500, leftPx 100, zoom 2 gives 100 + 400/2 = 300, with the int cast
   * truncating the fraction.
   */
  protected int getX( MotionEvent event )
  {
  	float zoomFactor = canvas.getZoomFactor();
  	int x;
  	if(Utils.isPad(canvas.context))
  	{
  		x = (int)(canvas.getAbsoluteX() + (event.getX()) / zoomFactor);
  	}else
  	{
  		x = (int)(canvas.getAbsoluteX() + (event.getX() - RemoteCanvasActivity.leftPx) / zoomFactor);
  	}
    return x;
  }

  /**
   * Same mapping for y, removing the view's top offset instead of leftPx.
   */
  protected int getY( MotionEvent event )
  {
  	float zoomFactor = canvas.getZoomFactor();
  	int y = (int)(canvas.getAbsoluteY() + (event.getY()-(canvas.view.getTop()*1.0f)  ) / zoomFactor);
  	return y;

  }  

  /**
   * Unlike getX, applies no leftPx shift; scaledFocusX adds that correction for focus points.
   */
  protected int scaleX( int x )
  {
    return (int)(canvas.getAbsoluteX() + x / canvas.getZoomFactor());
  }

  protected int scaleY( int y )
  {
  	float zoomFactor = canvas.getZoomFactor();
  	return (int)(canvas.getAbsoluteY() + (y-(canvas.view.getTop()*1.0f)  ) / zoomFactor);
  }

  private int scaledFocusX( float fx )
  {
    if(Utils.isPad(canvas.context))
      return scaleX((int)fx);
    return scaleX((int)(fx - RemoteCanvasActivity.leftPx));
  }

  /**
   * Sends min(swipeSpeed, maxSwipeSpeed) wheel steps in the current direction, then one button
   * release; e.g. swipeSpeed 40 sends 20 steps. If neither direction flag is set, only the release
   * is sent.
   */
  private void sendScrollEvents(int x, int y)
  {
    // repeat the scroll step according to the swipe speed, capped at maxSwipeSpeed
    for(int i = 0; i < swipeSpeed && i < maxSwipeSpeed; ++i)
    {
      if(scrollDown)
      {
        pointer.scrollDown(x, y);
        pointer.moveMouseButtonUp(x, y);
      }
      else if(scrollUp)
      {
        pointer.scrollUp(x, y);
        pointer.moveMouseButtonUp(x, y);    
      }
    }

    pointer.releaseButton(x, y);
  }

  /**
   * Only clicks in soft mouse mode or when zoomed; at zoom 1 without the soft mouse, ACTION_UP in
   * onTouchEvent already sent the click. The 50 ms sleep blocks the calling thread between press
   * and release.
   */
  @Override
  public boolean onSingleTapConfirmed( MotionEvent event )
  {
    if((softMouseMode)||(canvas.getZoomFactor()!=1)){
        pointer.leftButtonDown( getX( event ), getY( event ) );
        SystemClock.sleep( 50 );
        pointer.releaseButton( getX( event ), getY( event ) );      
        canvas.movePanToMakePointerVisible(pointer.getX(),pointer.getY()); 
    }

   return true;
  }

  @Override
  public boolean onDoubleTap( MotionEvent event )
  {


    // Two down/release pairs 50 ms apart form the remote double click; at zoom 1 without soft
    // mouse both taps already clicked from ACTION_UP.
    if((softMouseMode)||(canvas.getZoomFactor()!=1)){
    pointer.leftButtonDown( getX( event ), getY( event ) );
    SystemClock.sleep( 50 );
    pointer.releaseButton( getX( event ), getY( event ) );
    SystemClock.sleep( 50 );
    pointer.leftButtonDown( getX( event ), getY( event ) );
    SystemClock.sleep( 50 );
    pointer.releaseButton( getX( event ), getY( event ) );
    }

    // Pans even when no click was sent.
    canvas.movePanToMakePointerVisible(pointer.getX(),pointer.getY());
    return true;

  }

  /**
   * Ignored once a second or third finger has touched; otherwise holds the left button and enters
   * drag mode, which ACTION_UP ends through endDragModesAndScrolling.
   */
  @Override
  public void onLongPress( MotionEvent event )
  {
    event.getMetaState();

    if( !secondPointerWasDown && !thirdPointerWasDown )
    {
        BCFactory.getInstance().getBCHaptic().performLongPressHaptic(canvas.view);
        pointer.leftButtonDown( getX( event ), getY( event ) );

        dragMode = true;
    }
  }

  /**
   * Clears pan, scale, swipe and scroll state; returns true only if a drag mode was active, so the
   * caller knows a button is still held and must be released.
   */
  protected boolean endDragModesAndScrolling()
  {
    panMode = false;
    inScaling = false;
    inSwiping = false;
    inScrolling = false;

    if( dragMode || rightDragMode || middleDragMode)
    {
      dragMode = false;
      rightDragMode = false;
      middleDragMode = false;
      return true;
    }

    return false;
  }  
  private void setEventCoordinates( MotionEvent event, float x, float y )
  {
    event.setLocation(x, y);
  }

  /**
   * Dispatches on pointer count first, then on the masked action, before passing the event to both
   * detectors.
   */
  public boolean onTouchEvent( MotionEvent event )
  {
    int action = event.getActionMasked();
    int pointerCount = event.getPointerCount();
    event.getMetaState();

   
    // Uses the first pointer's raw view coordinates, not remote coordinates.
    downX = (int) event.getX();
    downY = (int) event.getY();

    switch(pointerCount)
    {
      case 1:
        switch( action )
        {
          case MotionEvent.ACTION_MOVE:
            // If in drag mode, relay the motion events...
            if(dragMode)
            {
            	// Panning before moving keeps the dragged pointer on screen.
            	canvas.movePanToMakePointerVisible(pointer.getX(),pointer.getY());
                pointer.moveMouseButtonDown( getX( event ), getY( event ) );
              if(softMouseMode){
                canvas.updateSoftCursorPosition(pointer.getX(),pointer.getY());
              }
            
              return true;
            }
            // Single-finger move: sends an absolute move at zoom 1 when cursorUpdateHideFlag is 0,
            // otherwise a relative delta; e.g. last (100,100) and now (110,95) sends (10,-5) and
            // makes (110,95) the new baseline.
            if( singlePointerWasDown )
            {
            	if(MaxviewerCommunicator.cursorUpdateHideFlag == 0){
	            	if(canvas.getZoomFactor() == 1){
	            		 pointer.moveMouseButtonUp(getX( event ), getY( event ));
	            	}else{
	            		pointer.sendMouseRelativeEvent(downX-lastX, downY-lastY);
	                    lastX = downX;
	                    lastY = downY;  
	            	}
            	}else{
                    pointer.sendMouseRelativeEvent(downX-lastX, downY-lastY);
	            	lastX = downX;
	                lastY = downY;  
            	}
            }
            break;

          case MotionEvent.ACTION_UP:
            // At zoom 1 without the soft mouse, lifting a single finger that went down sends a
            // left click at the lift point.
            if((!softMouseMode)&&(singlePointerWasDown)&&(canvas.getZoomFactor()==1)){
                  //hide mouse mode ,freeview in ,need send a click
                 pointer.leftButtonDown( getX( event ), getY( event ) );
                 SystemClock.sleep( 50 );
                 pointer.releaseButton( getX( event ), getY( event ) );
                 singlePointerWasDown=false;
            }
            if(scaleUpdateCursorFalge==true){
              canvas.updateSoftCursorPosition(pointer.getX(),pointer.getY());
              scaleUpdateCursorFalge=false;
            }
            // A drag held the button since onLongPress, so it is released here and the event is
            // consumed without reaching the detectors.
            if(endDragModesAndScrolling())
            {
              pointer.releaseButton( getX( event ), getY( event ) );
              return true;
            }
            break;

          // A fresh touch resets the finger flags and the baseline for relative deltas.
          case MotionEvent.ACTION_DOWN:
            singlePointerWasDown = true;
            secondPointerWasDown = false;
            thirdPointerWasDown = false;
            lastX = downX;
            lastY = downY;
            break;
        }
        break;

      case 2:
        if(action==MotionEvent.ACTION_UP){
             Log.e(TAG, "up~");
            // Redraws the soft cursor after a zoom done in soft mouse mode.
            if(scaleUpdateCursorFalge==true){
              canvas.updateSoftCursorPosition(pointer.getX(),pointer.getY());
              scaleUpdateCursorFalge=false;
            }
        }
        // A second finger marks a two-finger gesture, which stops onLongPress from starting a
        // drag.
        if(action==MotionEvent.ACTION_POINTER_DOWN){
          singlePointerWasDown = false;
                secondPointerWasDown=true;
                thirdPointerWasDown=false;
                Log.e(TAG, "双指按下~");
        } 

          break;

      case 3:
        // Each time a third finger lands, soft mouse mode flips.
        if( action == MotionEvent.ACTION_POINTER_DOWN )
        {
          singlePointerWasDown = false;
          secondPointerWasDown = false;
          thirdPointerWasDown  = true;

          //toggle soft mouse mode
          changeSoftMouseMode();
        }
        break;
    }

    // The scale detector sees the event first, so its callbacks run before those of the gesture
    // detector.
    scalingGestureDetector.onTouchEvent(event);
    return gestureDetector.onTouchEvent(event);
  }

  /**
   * Decides per update between waiting, swiping and zooming; once inScaling is set, swipe
   * detection is skipped for the rest of the gesture.
   */
  @Override
  public boolean onScale(IBCScaleGestureDetector detector)
  {

    xCurrentFocus = detector.getFocusX();
    yCurrentFocus = detector.getFocusY();
    float xDiff = detector.getCurrentDiffX();
    float yDiff = detector.getCurrentDiffY();

    // Example at density 2.0 (30 px threshold): a 31 px shift of focus or span clears the flag and
    // returns false; later updates then fall through to swipe or zoom.
    if (rightButtonFlag==true){
      if ((Math.abs(xCurrentFocus-xInitialFocus)>=xStartSwipeDist)||
        (Math.abs(yCurrentFocus-yInitialFocus)>=yStartSwipeDist)||
          (Math.abs(xDiff-xInitialDiff)>=xStartSwipeDist)||
            (Math.abs(yDiff-yInitialDiff)>=yStartSwipeDist))
               rightButtonFlag=false;
      return false;

    }
    if(!inScaling)
    {
    if((!inSwiping))
    {
      // A swipe starts only if horizontal focus stays within the threshold, horizontal span
      // changes by less than twice it, and vertical focus moves at least the threshold.
      if(( Math.abs(xCurrentFocus - xInitialFocus) < xStartSwipeDist ) && 
         ( Math.abs(xDiff - xInitialDiff) < xStartSwipeDist*2 ))
      {
        if(( Math.abs(yCurrentFocus - yInitialFocus) >= yStartSwipeDist))
        {
          inSwiping = true;
          xPreviousFocus = xInitialFocus;
          yPreviousFocus = yInitialFocus;
        }
        }
    }

    if(inSwiping)
    {
      scrollDown  = false;
      scrollUp    = false;       
      scrollRight = false;    
      scrollLeft  = false;    
   
      // Fingers moving up (smaller y) scroll down; each step needs another baseSwipeDist of travel
      // from the last step's focus.
      if( yCurrentFocus < yPreviousFocus - baseSwipeDist )
      {
        scrollDown = true;
        xPreviousFocus = xCurrentFocus;
        yPreviousFocus = yCurrentFocus;
        }
      else if( yCurrentFocus > yPreviousFocus + baseSwipeDist )
      {
        scrollUp = true;
        xPreviousFocus = xCurrentFocus;
        yPreviousFocus = yCurrentFocus;
      }


      long frameTime = detector.getTimeDelta();


      // E.g. a 20 ms frame gives 400/20 = 20 steps, a 5 ms frame is clamped to 10 giving 40, and
      // frames over 400 ms give 0, which is raised to 1.
      swipeSpeed = baseSwipeTime / ((frameTime<10)?10:frameTime);
      if(swipeSpeed == 0)
        swipeSpeed = 1;

      //报文发送
      if(softMouseMode==false){
          // Scrolls at the remote position under the fingers, or at the soft cursor in soft mouse
          // mode.
          sendScrollEvents(scaledFocusX(xCurrentFocus), scaleY((int)yCurrentFocus));
        }else{
          sendScrollEvents(pointer.getX(),pointer.getY()); 
        }  
      return true;
    }        
    }
    



    if(!inSwiping)
    {
      //localize the spread action
      if(inScaling || !(Math.abs(1.0 - detector.getScaleFactor()) < minScaleFactor))
      {
        int x;
        int y;
        if(softMouseMode){
           x = pointer.getX();
           y = pointer.getY();
        }else{
          // The zoom centre is passed in view coordinates, not converted to remote ones.
          x = (int)xCurrentFocus; 
          y = (int)yCurrentFocus;
        }

        if(!inScaling)
        {
            // Notifies the canvas once, at the first zoom update of the gesture.
            canvas.onScaleBegin(x, y);
        }
        inScaling = true;
        if(canvas != null && canvas.canvasZoomer != null){
        	canvas.canvasZoomer.changeZoom( (int)x, (int)y, detector.getScaleFactor() );
              if(softMouseMode){
                scaleUpdateCursorFalge = true;
              }
        }
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * Captures the starting focus and span used as reference by onScale and clears the previous
   * gesture's modes.
   */
  @Override
  public boolean onScaleBegin( IBCScaleGestureDetector scaleGestureDetector )
  {
    xInitialFocus = scaleGestureDetector.getFocusX();
    yInitialFocus = scaleGestureDetector.getFocusY();
    xInitialDiff  = scaleGestureDetector.getCurrentDiffX();
    yInitialDiff  = scaleGestureDetector.getCurrentDiffY();
    inScaling = false;
    inSwiping = false;
    scrollDown = false;
    scrollUp = false;
    scrollRight = false; 
    scrollLeft = false;
    rightButtonFlag=true;
    // return true to continue firing onScaleEnd to cancel processing
    return true;
  }

  /**
   * A right click is sent only if the gesture neither zoomed nor swiped, no third finger touched,
   * and no update moved past the thresholds.
   */
  @Override
  public void onScaleEnd( IBCScaleGestureDetector detector )
  {


    if(!inScaling && !inSwiping && !thirdPointerWasDown && rightButtonFlag==true){
       if(softMouseMode==false){
        pointer.rightButtonDown( scaledFocusX(detector.getFocusX()), scaleY((int)detector.getFocusY()) );
        pointer.releaseButton( scaledFocusX(detector.getFocusX()), scaleY((int)detector.getFocusY()) );
       }else{
        pointer.rightButtonDown( pointer.getX(), pointer.getY() );
        pointer.releaseButton( pointer.getX(), pointer.getY());
      }
    } 
    
    inScaling = false;
    inSwiping = false;
    rightButtonFlag=false;
  }


  // soft mouse mode

   public boolean getSoftMouseMode(){
    return softMouseMode;
  }

  public int getTouchX(){
    return touchX;

  }
  public int getTouchY(){
    return touchY;
  }

  /**
   * Does nothing in VR mode. Enabling moves the remote pointer to the remote point under view
   * position (300,400) and shows the cursor; disabling hides it and saves the pointer position.
   */
  public void changeSoftMouseMode(){ 
	if(canvas.communicator.vrMode){
		return;
	}
    if(softMouseMode==false){
        pointer.moveMouse(scaleX(300), scaleY(400));
        canvas.updateSoftCursorPosition(pointer.getX(),pointer.getY());
        softMouseMode = true;
        canvas.thereFingerChangeType(1);
    }else{
    	hideSoftCursor();
        softMouseMode = false;
        softMouseX = pointer.getX();
        softMouseY = pointer.getY();
        canvas.thereFingerChangeType(2);
    }

  }
  /**
   * Type 1 enables and type 2 disables soft mouse mode regardless of the current state; other
   * values are ignored.
   */
  public void changeSoftByType(int MouseType){
	if(canvas.communicator.vrMode){
		return;
	}
    
    if(MouseType==1){
        pointer.moveMouse(scaleX(300), scaleY(400));
        canvas.updateSoftCursorPosition(pointer.getX(),pointer.getY());
        softMouseMode = true;
        canvas.thereFingerChangeType(1);
    }else if(MouseType==2){
    	hideSoftCursor();
        softMouseMode = false;
        softMouseX = pointer.getX();
        softMouseY = pointer.getY();
        canvas.thereFingerChangeType(2);
    }
  
  }
  
  /**
   * Clears the mode flag and hides the cursor view only if soft mouse mode was on.
   */
  public void hideSoftCursor(){
  	if(softMouseMode){
    	softMouseMode = false;
    	if((canvas.ivCursor != null)&&(canvas.ivCursor.getVisibility()==View.VISIBLE)){
        canvas.ivCursor.setVisibility(View.GONE);
    	}
    }
  }

/**
 * Zero counts as positive and gives 1.0.
 */
protected float getSign(float val)
  {
    if(val >=0)
      return 1.0f;
    else
      return -1.0f;
  }

}
