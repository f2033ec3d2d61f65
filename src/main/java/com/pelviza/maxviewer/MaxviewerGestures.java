package com.pelviza.maxviewer;

import android.view.MotionEvent;

import com.pelviza.input.MaxviewerPointer;

public class MaxviewerGestures extends AbstractGestureInputHandler {
    static final String TAG="MaxviewerGestures";

    float sensitivity = 2.0f;
    boolean acceleration = true;

    public MaxviewerGestures(RemoteCanvas canvas, MaxviewerPointer pointer) {
        super(canvas, pointer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent event2, float distX, float distY) {
        event2.getActionMasked();
        event2.getMetaState();

        boolean multitouch = false;

        if (e1!=null && e1.getPointerCount() > 1)
            multitouch = true;

        if (event2!=null && (event2.getPointerCount() > 1))
            multitouch = true;

        // Ignore multi-touch scrolls and scrolls during a swipe or scale
        if (multitouch || inSwiping || inScaling)
            return true;
        // Start or continue a drag sequence
        if (!inScrolling) {
            inScrolling = true;
            // The first delta of a drag is reduced to its sign, giving -1, 0 or 1, to soften the
            // initial jump.
            distX = getSign(distX);
            distY = getSign(distY);
            distXQueue.clear();
            distYQueue.clear();
        }
        distXQueue.add(distX);
        distYQueue.add(distY);
        if (distXQueue.size() > 2) {
            distX = distXQueue.poll();
            distY = distYQueue.poll();
        }
        else
            return true;
        if (softMouseMode) {
            float scaledX, scaledY;

            scaledX = (float)(sensitivity * distX / displayDensity);
            scaledY = (float)(sensitivity * distY / displayDensity);

            int x = (int)(pointer.getX() + getDelta(-scaledX));
            int y = (int)(pointer.getY() + getDelta(-scaledY));

            // Clamps the pointer to [0, displayWidth-1] x [0, displayHeight-1].
            if (x < 0)
                x = 0;
            else if (x >= canvas.displayWidth)
                x = canvas.displayWidth-1;
            if (y < 0)
                y = 0;
            else if (y >= canvas.displayHeight)
                y = canvas.displayHeight-1;

            pointer.moveMouse(x, y);
            canvas.updateSoftCursorPosition(x,y);
            canvas.movePanToMakePointerVisible(pointer.getX(), pointer.getY());

        } else {
            // Pan distance grows with zoom, so a finger move covers the same screen distance at
            // any scale.
            distX *= canvas.getZoomFactor();
            distY *= canvas.getZoomFactor();
            // Only pan when zoomed or when the soft keyboard is showing
            if (canvas.getZoomFactor() == 1.0 && canvas.softinput_height <= 0)
                return true;
            canvas.relativePan((int)distX, (int)distY);
        }
        return true;
    }

    @Override
    protected int getX(MotionEvent evt) {
        if (softMouseMode) {
            // Outside a drag the pointer stays put; only the touch origin is recorded, for later
            // deltas.
            if (!dragMode && !rightDragMode && !middleDragMode) {
                dragX = evt.getX();
                return pointer.getX();
            }
            float deltaX = evt.getX() - dragX;
            dragX = evt.getX();
            return (int)(pointer.getX() + getDelta(deltaX));

        } else
            return super.getX(evt);
    }

    @Override
    protected int getY(MotionEvent evt) {
        if (softMouseMode) {
            if (!dragMode && !rightDragMode && !middleDragMode) {
                dragY = evt.getY();
                return pointer.getY();
            }
            float deltaY = evt.getY() - dragY;
            dragY = evt.getY();
            return (int)(pointer.getY() + getDelta(deltaY));
        }
        return super.getY(evt);
    }

    private float getDelta(float distX) {
        //slow down movement by cube root of the zoom factor (weaker relationship that linear)
        return computeAcceleration((float)(distX / Math.cbrt(canvas.getZoomFactor())));
    }

    /**
     * Piecewise curve on |d| with the sign kept: up to 15 gives 0.75x, for example 10 becomes 7.5;
     * up to 70 gives d*d/20, for example 40 becomes 80; above 70 gives 4.5x. The last two apply
     * only when acceleration is on. The quadratic curve meets 4.5x at d = 90, not at 70, so it
     * jumps at the threshold.
     */
    private float computeAcceleration(float d) {
        float s = getSign(d);
        d = Math.abs(d);
        if (d <= 15) // if below threshold (mouse is slow), slow it down more
            d *= 0.75;
        else if (acceleration && d <= 70) //if between (mouse is a bit faster but not fast) apply quadratic acceleration
            d = (d*d)/20;
        else if (acceleration) //else (if the mouse is pretty fast and acceleration is on) apply a factor
            d *= 4.5;

        d = d * s;
        return d;
    }

}
