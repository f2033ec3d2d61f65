package com.pelviza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelviza.Interface.OnPositionChangeListener;
import com.pelviza.db.AutoKeyboardData;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

/**
 * A key of the auto-key editor; its tag is the key's AutoKeyboardData. One finger drags it inside
 * its parent: the new place is kept as layout margins and reported by viewTag to the
 * OnPositionChangeListener, and "Dir"/"mouse" keys also report their screen centre through
 * moveDirUp when released. A touch that does not move is a click. A direction key draws its four
 * labels around the centre; a click selects the nearest one (highlighted), which setDirData binds.
 */
public class AutoKeyView extends AppCompatTextView {
    /**
     * Indexes into dirLabels and the values of selectedDir, where -1 means none.
     */
    private static final int TOP = 0, BOTTOM = 1, LEFT = 2, RIGHT = 3;
    // Movement up to this many px still counts as a click
    private static final int TOUCH_SLOP = 10;

    private final String[] dirLabels = new String[4];
    /**
     * Stays -1 until a click or drawTopLabel picks a side; setDirData then falls back to TOP.
     */
    private int selectedDir = -1;
    private final Paint labelPaint = new Paint();
    private OnPositionChangeListener listener;
    private float downRawX, downRawY;
    private int startLeft, startTop;
    private boolean moved;

    public AutoKeyView(Context context) {
        this(context, null);
    }

    public AutoKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    public void setTopLabel(String label) {
        dirLabels[TOP] = label;
        invalidate();
    }

    public void setBottomLabel(String label) {
        dirLabels[BOTTOM] = label;
        invalidate();
    }

    public void setLeftLabel(String label) {
        dirLabels[LEFT] = label;
        invalidate();
    }

    public void setRightLabel(String label) {
        dirLabels[RIGHT] = label;
        invalidate();
    }

    // 选中上方向并重绘
    public void drawTopLabel() {
        selectedDir = TOP;
        invalidate();
    }

    /**
     * Binds the selected direction (top when none was picked) to the key: its label on screen,
     * label and code in the tag's dir fields.
     */
    public void setDirData(String label, int keyCode) {
        if (selectedDir < 0) {
            selectedDir = TOP;
        }
        dirLabels[selectedDir] = label;
        AutoKeyboardData data = keyData();
        if (data != null) {
            // The final else stands for RIGHT only because selectedDir is 0 to 3 by this point.
            if (selectedDir == TOP) {
                data.dirT = label;
                data.dirTCode = keyCode;
            } else if (selectedDir == BOTTOM) {
                data.dirB = label;
                data.dirBCode = keyCode;
            } else if (selectedDir == LEFT) {
                data.dirL = label;
                data.dirLCode = keyCode;
            } else {
                data.dirR = label;
                data.dirRCode = keyCode;
            }
        }
        invalidate();
    }

    /**
     * Null when the tag is not an AutoKeyboardData; callers then skip the data update and the
     * listener calls.
     */
    private AutoKeyboardData keyData() {
        Object tag = getTag();
        return tag instanceof AutoKeyboardData ? (AutoKeyboardData) tag : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Same size and typeface as the key text, so icon-font labels show too
        labelPaint.set(getPaint());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        float w = getWidth(), h = getHeight();
        // Label centres sit a fifth of the size in from each edge, in TOP, BOTTOM, LEFT, RIGHT
        // order to match the indices. A 100x100 key puts the top label at (50, 20) and the right
        // one at (80, 50).
        float[][] centres = {{w / 2, h / 5}, {w / 2, h * 4 / 5}, {w / 5, h / 2}, {w * 4 / 5, h / 2}};
        // ascent is negative, so this moves the baseline down far enough to centre the glyphs on
        // the point. For example, ascent -30 and descent 8 give 11.
        float toBaseline = -(labelPaint.ascent() + labelPaint.descent()) / 2;
        for (int i = 0; i < 4; i++) {
            if (StringUtils.isEmpty(dirLabels[i])) {
                continue;
            }
            labelPaint.setColor(i == selectedDir ? getResources().getColor(R.color.light_blue) : getCurrentTextColor());
            canvas.drawText(dirLabels[i], centres[i][0], centres[i][1] + toBaseline, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, so the offset does not depend on when the view is re-laid out
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startLeft = getLeft();
                startTop = getTop();
                moved = false;
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                // Once past the slop, moved stays true, so the key keeps following even when the
                // finger comes back within 10 px. The offset is the full dx, so the key jumps to
                // the finger rather than lagging by the slop.
                if (moved || Math.abs(dx) > TOUCH_SLOP || Math.abs(dy) > TOUCH_SLOP) {
                    moved = true;
                    moveTo(startLeft + dx, startTop + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // On a "Dir" key, the side is picked before performClick, so the click listener
                // already sees the new selectedDir.
                if (!moved) {
                    AutoKeyboardData data = keyData();
                    if (data != null && "Dir".equals(data.keyType)) {
                        selectDir(event.getX(), event.getY());
                    }
                    performClick();
                } else {
                    fingerUp();
                }
                break;
            // A cancel neither clicks nor calls fingerUp, even after a drag; the margins already
            // hold the last place.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        // Returning true on ACTION_DOWN is what brings the rest of the gesture here.
        return true;
    }

    /**
     * The larger offset from the centre decides the axis. A tie goes to the vertical axis, and the
     * exact centre (dy 0) gives BOTTOM.
     */
    private void selectDir(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (Math.abs(dx) > Math.abs(dy)) {
            selectedDir = dx < 0 ? LEFT : RIGHT;
        } else {
            selectedDir = dy < 0 ? TOP : BOTTOM;
        }
        invalidate();
    }

    // 移动到 left/top,限制在父布局内
    private void moveTo(int left, int top) {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        int w = getWidth(), h = getHeight();
        // min then max: a key wider than its parent ends up at 0. With parent 1000, key 200 and
        // left 900, the result is 800.
        left = Math.max(0, Math.min(left, parent.getWidth() - w));
        top = Math.max(0, Math.min(top, parent.getHeight() - h));
        // layout() moves the key at once. The margins keep it there through the next layout pass,
        // but only with MarginLayoutParams.
        layout(left, top, left + w, top + h);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = left;
            ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
            setLayoutParams(lp);
        }
        AutoKeyboardData data = keyData();
        if (listener != null && data != null) {
            // Called on every move step with the clamped bounds.
            listener.onPositionChange(data.viewTag, left, top, left + w, top + h);
        }
    }

    private void fingerUp() {
        AutoKeyboardData data = keyData();
        if (listener == null || data == null) {
            return;
        }
        listener.fingerUp(data.viewTag);
        // fingerUp may have removed the key (dropped on the delete area)
        if (getParent() != null && ("Dir".equals(data.keyType) || "mouse".equals(data.keyType))) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // Only the horizontal centre on screen is reported.
            listener.moveDirUp(data.keyType, location[0] + getWidth() / 2);
        }
    }
}
