/*
 * Shows a grid of gesture help cards, each with a name, an explanation and an image. initView
 * wires the back button, then initList fills datas with sixteen GestureBean entries, and
 * actionAdapter binds that list to the GridView through GestureAdapter. The list is built once in
 * onCreate and is not changed afterwards. The back button finishes the activity.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelviza.adapter.GestureAdapter;
import com.pelviza.bean.GestureBean;
import com.pelviza.vegarena.R;

import java.util.ArrayList;
import java.util.List;

public class GestureDocumentActivity extends Activity implements View.OnClickListener {

    private GridView gridView;
    /**
     * Filled once by initList; list order is the order in which the cards appear in the grid.
     */
    private List<GestureBean> datas = new ArrayList<>();
    private GestureAdapter adapter;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gesture_document);
        initView();
    }

    private void initView() {
        gridView = findViewById(R.id.gridV);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // initList runs before actionAdapter, so the adapter is created with the filled list and
        // the grid can show all sixteen entries when it first lays out.
        initList();
        actionAdapter();
    }

    private void actionAdapter() {
        adapter = new GestureAdapter(datas, this);
        gridView.setAdapter(adapter);
    }

    private void initList() {
        // Each of the first ten entries carries an explanation from a matching *_operation string
        // resource and a gesture_N image.
        GestureBean bean1 = new GestureBean();
        bean1.setName(getString(R.string.click));
        bean1.setDocument(getString(R.string.click_operation));
        bean1.setImg(R.drawable.gesture_1);

        GestureBean bean2 = new GestureBean();
        bean2.setName(getString(R.string.double_click));
        bean2.setDocument(getString(R.string.double_click_operation));
        bean2.setImg(R.drawable.gesture_2);

        GestureBean bean3 = new GestureBean();
        bean3.setName(getString(R.string.two_fingers_click));
        bean3.setDocument(getString(R.string.two_fingers_click_operation));
        bean3.setImg(R.drawable.gesture_3);

        GestureBean bean4 = new GestureBean();
        bean4.setName(getString(R.string.accurate_click));
        bean4.setDocument(getString(R.string.accurate_click_operation));
        bean4.setImg(R.drawable.gesture_4);

        GestureBean bean5 = new GestureBean();
        bean5.setName(getString(R.string.roller));
        bean5.setDocument(getString(R.string.roller_operation));
        bean5.setImg(R.drawable.gesture_5);

        GestureBean bean6 = new GestureBean();
        bean6.setName(getString(R.string.area_move));
        bean6.setDocument(getString(R.string.area_move_operation));
        bean6.setImg(R.drawable.gesture_6);

        GestureBean bean7 = new GestureBean();
        bean7.setName(getString(R.string.drag));
        bean7.setDocument(getString(R.string.drag_operation));
        bean7.setImg(R.drawable.gesture_7);

        GestureBean bean8 = new GestureBean();
        bean8.setName(getString(R.string.enlarge));
        bean8.setDocument(getString(R.string.enlarge_operation));
        bean8.setImg(R.drawable.gesture_8);

        GestureBean bean9 = new GestureBean();
        bean9.setName(getString(R.string.toggle));
        bean9.setDocument(getString(R.string.toggle_operation));
        bean9.setImg(R.drawable.gesture_9);

        GestureBean bean10 = new GestureBean();
        bean10.setName(getString(R.string.mouse_format));
        bean10.setDocument(getString(R.string.mouse_format_operation));
        // The tenth entry uses gesture_0 rather than a gesture_10 image.
        bean10.setImg(R.drawable.gesture_0);

        // Entries eleven to sixteen have an empty description and use the gesture_soft_N images,
        // so the adapter receives "" as their text.
        GestureBean bean11 = new GestureBean();
        bean11.setName(getString(R.string.soft_board));
        bean11.setDocument("");
        bean11.setImg(R.drawable.gesture_soft_1);

        GestureBean bean12 = new GestureBean();
        bean12.setName(getString(R.string.copy));
        bean12.setDocument("");
        bean12.setImg(R.drawable.gesture_soft_2);

        GestureBean bean13 = new GestureBean();
        bean13.setName(getString(R.string.paste));
        bean13.setDocument("");
        bean13.setImg(R.drawable.gesture_soft_3);

        GestureBean bean14 = new GestureBean();
        bean14.setName(getString(R.string.break_link));
        bean14.setDocument("");
        bean14.setImg(R.drawable.gesture_soft_4);

        GestureBean bean15 = new GestureBean();
        bean15.setName(getString(R.string.touch_format));
        bean15.setDocument("");
        bean15.setImg(R.drawable.gesture_soft_5);

        GestureBean bean16 = new GestureBean();
        // R.string.mouse_format is also used by the tenth entry, so two cards share a name but
        // show different images, gesture_0 and gesture_soft_6.
        bean16.setName(getString(R.string.mouse_format));
        bean16.setDocument("");
        bean16.setImg(R.drawable.gesture_soft_6);

        // The order of these calls fixes the grid order; a new card needs both its own bean block
        // and an add call here, or it never appears.
        datas.add(bean1);
        datas.add(bean2);
        datas.add(bean3);
        datas.add(bean4);
        datas.add(bean5);
        datas.add(bean6);
        datas.add(bean7);
        datas.add(bean8);
        datas.add(bean9);
        datas.add(bean10);
        datas.add(bean11);
        datas.add(bean12);
        datas.add(bean13);
        datas.add(bean14);
        datas.add(bean15);
        datas.add(bean16);

    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered for clicks, so no other view reaches this branch.
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
