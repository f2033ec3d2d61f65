/*
 * Draws a text watermark tiled over its bounds. draw rotates the canvas by mRotation and repeats
 * mText in staggered rows, using the colour and size fields. The caller must set those fields
 * before drawing.
 */
package com.pelviza.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class WaterMarkDrawable extends Drawable {

    private String TAG = "WaterMarkDrawable";
    private Context mcontext;
    public String mText;
    public int mColor;
    public float mRotation;
    private Paint mPaint = new Paint();

    public float mSize;

    WaterMarkDrawable() {

    }

    @Override
    public void draw(Canvas canvas) {
        int wWidth = getBounds().right;
        int wHeight = getBounds().bottom;
        // The bounds' diagonal sets how far the rows run, so text still covers the corners after
        // rotation. Bounds of 300 by 400 give 500, and step becomes 50.
        int radius = (int) Math.sqrt(wWidth * wWidth + wHeight * wHeight);
        mPaint.setColor(mColor);//设置画笔颜色
        mPaint.setTextSize(mSize);//设置文字大小
        mPaint.setAntiAlias(true);//设置是否抗锯齿
        canvas.drawColor(Color.TRANSPARENT);
        float interval = mPaint.measureText(mText);
        canvas.rotate(mRotation);
        int step = radius / 10;
        // 文字宽度或行距为0时无法平铺
        if (interval <= 0 || step <= 0) {
            return;
        }
        // 奇偶行错开一个文字宽度，交错平铺水印
        for (int y = step, row = 0; y <= radius; y += step, row++) {
            // Rows start left of the bounds and advance two text widths per copy, which leaves a
            // one-width gap. Odd rows shift by one width to fill it.
            float x = -wWidth + row % 2 * interval;
            for (; x < wWidth; x += 2 * interval)
                canvas.drawText(mText, x, y, mPaint);
        }
        canvas.save();
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {


    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
