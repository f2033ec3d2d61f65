/*
 * Shows a long custom toast near the top of the screen for connection status. It fills an icon
 * glyph, a title and a message from string resources by type: 1 for connected, 2 for offline, 3
 * for a connection error. Any other type leaves the inflated layout's own texts.
 */
package com.pelviza.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.vegarena.R;

public class ToastUtils {


    public static void connectTip(Context context, int type, int y){
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.item_toast_tip,null);
        TextView iv_tip = view.findViewById(R.id.iv_tip);
        TextView tv_tip_title = view.findViewById(R.id.tv_tip_title);
        TextView tv_tip_content = view.findViewById(R.id.tv_tip_content);

        // The icon view draws its glyph from this asset font; the typeface is loaded anew on every
        // call.
        Typeface iconFace = Typeface.createFromAsset(tv_tip_content.getResources().getAssets(), "iconfont.ttf");
        iv_tip.setTypeface(iconFace);

        if (type == 1){
            iv_tip.setText(context.getString(R.string.svg_connect_success));
            tv_tip_title.setText(context.getString(R.string.connect_success));
            tv_tip_content.setText(context.getString(R.string.second_online));
        }else if (type == 2){
            iv_tip.setText(context.getString(R.string.svg_offline));
            tv_tip_title.setText(context.getString(R.string.disconnect_txt));
            tv_tip_content.setText(context.getString(R.string.second_offline));
        }else if (type == 3){
            iv_tip.setText(context.getString(R.string.svg_tanhao));
            tv_tip_title.setText(context.getString(R.string.error_connect));
            tv_tip_content.setText(context.getString(R.string.concert_offline));
        }
        toast.setView(view);
        // y is the vertical offset in pixels from the top edge.
        toast.setGravity(Gravity.TOP, 0, y);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
