/*
 * Turns touch input into relative mouse events sent through a MaxviewerCommunicator. onTouchEvent
 * handles single-finger motion itself, sending position deltas, and then passes every event to a
 * scale detector and a GestureDetector. Those detectors call back into this class for taps, long
 * presses and two-finger gestures. Taps send value 2 followed by 0, and a double tap sends that
 * pair twice. A long press sends 2 and keeps it through later moves until the finger lifts. A
 * two-finger vertical swipe sends 16 or 32 per step, and a two-finger touch that stays still ends
 * with 8.
 */
package com.pelviza.maxviewer;

import android.content.Context;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelviza.android.bc.BCFactory;
import com.pelviza.android.bc.IBCScaleGestureDetector;
import com.pelviza.android.bc.OnScaleGestureListener;

public class MaxviewerGesturesSimple extends GestureDetector.SimpleOnGestureListener implements OnScaleGestureListener {
    static final String TAG="MaxviewerGesturesSimple";

    private MaxviewerCommunicator communicator;
    private GestureDetector gestureDetector;
    private IBCScaleGestureDetector scalgetureDetector;

    /**
     * Set on a one-finger down and cleared when a second finger lands, so moves after a two-finger
     * gesture do nothing until the next fresh down.
     */
    private boolean singlePointerWasDown = false;
    private boolean secondPointerWasDown = false;
    private boolean dragMode = false;
    private boolean scroll = false;

    /**
     * Previous touch position, used to turn each move into a delta.
     */
    private int lastX = 0;
    private int lastY = 0;

    // How far the focus must move before a two-finger swipe starts
    float startSwipeDist = 15;
    // How much each scroll event must move to cause a scroll up/down
    float baseSwipeDist = 10;
    final long baseSwipeTime = 400;
    int maxSwipeSpeed = 10;

    private Context context;
    float xInitialFocus;
    float yInitialFocus;
    float yPreviousFocus;
    boolean inScaling = false;
    boolean inSwiping = false;
    boolean scrollUp = false;
    boolean scrollDown = false;
    boolean rightButtonFlag = false;	// if toggled, right click is set on scale end


    public MaxviewerGesturesSimple(MaxviewerCommunicator communicator) {
        this.communicator = communicator;
        this.context = communicator.context;
        this.gestureDetector = new GestureDetector(context, this);
        this.gestureDetector.setOnDoubleTapListener(this);
        // Receives the same events as gestureDetector and drives the onScale* callbacks below.
        this.scalgetureDetector = BCFactory.getInstance().getScaleGestureDetector(context, this);

    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = 0, y = 0;
        int act = event.getActionMasked();
        int ptCount = event.getPointerCount();
        event.getMetaState();
        x = (int)event.getX();
        y = (int)event.getY();
        switch (ptCount) {
            case 1: {
                switch(act) {
                    case MotionEvent.ACTION_DOWN:
                        singlePointerWasDown = true;
                        secondPointerWasDown = false;
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragMode) {
                            // While dragging, each delta carries 2; for example, lastX 100 and x
                            // 112 send dx 12 with 2.
                            communicator.MouseRelativeEvent(x - lastX, y - lastY, 2);
                            lastX = x;
                            lastY = y;
                        } else if (singlePointerWasDown) {
                            communicator.MouseRelativeEvent(x - lastX, y - lastY, 0);
                            lastX = x;
                            lastY = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragMode) {
                            dragMode = false;
                            // Lifting the finger ends the drag with a final delta carrying 0.
                            communicator.MouseRelativeEvent(x - lastX, y - lastY, 0);
                        }
                        break;
                }
                break;
            }
            case 2: {
                switch (act) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        singlePointerWasDown = false;
                        secondPointerWasDown = true;
                        break;
                }
            }
        }
        // Both detectors see every event, including those already handled above, so taps and
        // pinches are still recognised.
        scalgetureDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        communicator.MouseRelativeEvent(0,0,2);
        communicator.MouseRelativeEvent(0,0,0);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        communicator.MouseRelativeEvent(0,0,2);
        communicator.MouseRelativeEvent(0,0,0);
        communicator.MouseRelativeEvent(0,0,2);
        communicator.MouseRelativeEvent(0,0,0);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press is ignored if a second finger has touched since the last one-finger down.
        if (secondPointerWasDown) {
            return;
        }
        // A 50 ms vibration confirms the drag; sending 2 and setting dragMode makes later moves
        // carry 2 until ACTION_UP.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
        communicator.MouseRelativeEvent(0,0,2);
        dragMode = true;
    }

    @Override
    public boolean onScaleBegin(IBCScaleGestureDetector detector) {
        // The starting focus is what both the swipe test and the right-click test measure against;
        // rightButtonFlag starts true so a still pinch ends in the 8 event.
        xInitialFocus = detector.getFocusX();
        yInitialFocus = detector.getFocusY();
        inScaling = false;
        inSwiping = false;
        scrollDown = false;
        rightButtonFlag = true;
        return true;
    }

    @Override
    public boolean onScale(IBCScaleGestureDetector detector) {
        float xCurrentFocus = detector.getFocusX();
        float yCurrentFocus = detector.getFocusY();
        // If the focal point moves too far while scaling, then it must be a swipe
        if (rightButtonFlag &&
                (Math.abs(xCurrentFocus - xInitialFocus) >= 15 ||
                        Math.abs(yCurrentFocus - yInitialFocus) >= 15))
            rightButtonFlag = false;

        // A swipe starts once focus Y leaves the band of plus or minus startSwipeDist around the
        // start; yPreviousFocus resets to the start so the first step is measured from there.
        if (!inSwiping && (yCurrentFocus < yInitialFocus-startSwipeDist ||
                yCurrentFocus > yInitialFocus+startSwipeDist)) {
            inSwiping = true;
            yPreviousFocus = yInitialFocus;
        }

        // While swiping, send scroll wheel events
        if (inSwiping) {
            scrollDown = false;
            scrollUp = false;

            // Each step needs more than baseSwipeDist of movement; for example, a start of 500 and
            // a current value of 480 pass 485, which starts the swipe, then pass 490, which sends
            // 16 and moves yPreviousFocus to 480.
            if (yCurrentFocus < yPreviousFocus-baseSwipeDist) {
                scrollDown = true;
                yPreviousFocus = yCurrentFocus;
                communicator.MouseRelativeEvent(0,0, 16);
                communicator.MouseRelativeEvent(0,0,0);

            } else if (yCurrentFocus > yPreviousFocus+baseSwipeDist) {
                scrollUp = true;
                yPreviousFocus = yCurrentFocus;
                communicator.MouseRelativeEvent(0,0, 32);
                communicator.MouseRelativeEvent(0,0,0);
            }
            else
                return false;
            return true;
        }
        return true;
    }

    @Override
    public void onScaleEnd(IBCScaleGestureDetector detector) {
        // Sends 8 only if the gesture never became a swipe and the focus stayed within 15 px;
        // inSwiping is then cleared for the next gesture.
        if (!inSwiping && rightButtonFlag) {

            communicator.MouseRelativeEvent(0,0,8);
            communicator.MouseRelativeEvent(0,0,0);
        }
        inSwiping = false;
    }
}
