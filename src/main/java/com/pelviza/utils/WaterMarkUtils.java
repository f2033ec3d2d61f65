/*
 * Holds watermark settings in one shared instance and lays a WaterMarkDrawable over an Activity.
 * The setters change text, colour, size and rotation, and each returns the instance for chaining.
 * show copies those settings into a new drawable and sets it as the background of a full-size
 * FrameLayout added to the content view.
 */
package com.pelviza.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WaterMarkUtils {
    private static WaterMarkUtils instance;
    private String mContext;//显示的内容
    private int mTextColor;//显示的颜色
    private float mTextSize;//显示大小
    private float mRotation;//旋转的角度

    {
        mContext = "";
        // The alpha byte is given, so as an ARGB int this colour is opaque until
        // setTextColor replaces it.
        mTextColor = 0xffaeaeae;
        mTextSize = 18;
        mRotation = -25;
    }

    private WaterMarkUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so settings
     * persist between show calls.
     */
    public static WaterMarkUtils getWInstance() {
        if (instance == null) {
            synchronized (WaterMarkUtils.class) {
                instance = new WaterMarkUtils();
            }
        }
        return instance;
    }

    public WaterMarkUtils setText(String mContext) {
        this.mContext = mContext;

        return instance;
    }

    public WaterMarkUtils setTextSize(float mTextSize) {
        this.mTextSize = mTextSize;
        return instance;
    }

    public WaterMarkUtils setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        return instance;
    }

    public WaterMarkUtils setRotation(float mRotation) {
        this.mRotation = mRotation;
        return instance;
    }

    public void show(Activity context) {
        show(context, this.mContext);
    }

    public void show(Activity context, String msg) {
        WaterMarkDrawable waterMark = new WaterMarkDrawable();
        waterMark.mText = msg;
        waterMark.mColor = mTextColor;
        waterMark.mSize = mTextSize;
        waterMark.mRotation = mRotation;
        ViewGroup content = context.findViewById(android.R.id.content);
        FrameLayout frameLayout = new FrameLayout(context);
        // -1 for both dimensions is MATCH_PARENT, so the overlay fills the content view.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        frameLayout.setBackground(waterMark);
        // Each call adds another overlay on top of the content, and earlier overlays stay in
        // place.
        content.addView(frameLayout);
    }

}
