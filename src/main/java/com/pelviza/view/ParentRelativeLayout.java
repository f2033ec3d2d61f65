/*
 * A relative layout that, whenever its onDraw runs, passes itself and a new empty list to
 * ApiCompatHelper.setSystemGestureExclusionRects.
 */
package com.pelviza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.pelviza.maxviewer.ApiCompatHelper;

import java.util.ArrayList;

public class ParentRelativeLayout extends RelativeLayout {
    public ParentRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ApiCompatHelper.setSystemGestureExclusionRects(this, new ArrayList<>());
    }
}
