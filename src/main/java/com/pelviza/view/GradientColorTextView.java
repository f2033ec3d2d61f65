/*
 * Fills the whole view with a vertical gradient built from colors and positions, without calling
 * the TextView drawing, so onDraw itself paints no text.
 */
package com.pelviza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientColorTextView extends TextView {
    private int[] colors = {0xFF33343B, 0xFF3F4047, 0xFF5C5E68, 0xFF42444D, 0xFF393A40, 0xFF393A40};
    float[] positions = new float[]{0.0f, 0.03f, 0.07f, 0.4f, 0.74f, 0.76f};
    private Paint mPaint;

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        invalidate();
    }

    /**
     * The new array must be the same length as positions, which is six, or building the
     * LinearGradient in onDraw throws.
     */
    public void setColor(int[] c) {
        colors = c;
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        invalidate();
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        Shader mShader = new LinearGradient(0, 0, 0, viewHeight, colors, positions, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setShader(mShader);
        canvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);
    }
}
