/*
 * Shows a four-page swipeable walkthrough with a row of page-indicator dots and an entry button
 * that appears only on the last page. onCreateView inflates the layout, then intView builds the
 * pages and the adapter, and initPoint builds one dot per page. The page-change callbacks keep the
 * dots and the button in step with the current page. Tapping the button sends message 119 to the
 * handler taken from the hosting WelcomeActivity. So does Enter or DPAD center forwarded by that
 * activity while the button is visible.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelviza.activity.WelcomeActivity;
import com.pelviza.adapter.GuidePageAdapter;
import com.pelviza.vegarena.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @fileName: GuideFragment
 * @function: 第一页引导页
 */
public class GuideFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private Handler handler;
    private  ViewPager viewPager;
    private ViewGroup pointGroup;
    private int[] imageIdArray;// 图片Id数组
    private List<View> viewList;
    private ImageView[] ivPointArray;
    private ImageView iv_point;
    private TextView entryButton;
    /**
     * Holds the last scroll state reported to onPageScrollStateChanged, one of ViewPager's 0
     * (idle), 1 (dragging) or 2 (settling).
     */
    private int pageState;
    private String TAG = "GuideFragment";

    public static GuideFragment newInstance(Context cxt){
        GuideFragment fragment = new GuideFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a WelcomeActivity or this cast throws; its handler receives every
        // message this fragment sends.
        handler = ((WelcomeActivity)getActivity()).handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_activity, container, false);
        // intView must run first: initPoint sizes the dot array from viewList and adds the dots to
        // pointGroup, and both are set there.
        intView(view);
        initPoint();
        return view;
    }

    private void intView(View view) {
        entryButton = view.findViewById(R.id.guide_ib_start);
        entryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(119);
            }
        });
        viewPager = view.findViewById(R.id.guide_vp);
        pointGroup = view.findViewById(R.id.guide_ll_point);

        // Only the length of this array is read, as the page count in the page-change callbacks.
        // It must stay equal to the number of views added to viewList below, or the last-page test
        // and the dot loop go out of step with the pages.
        imageIdArray = new int[]{R.drawable.walk_though_1, R.drawable.walk_though_2,
                R.drawable.walk_though_3, R.drawable.walk_though_4};
        viewList = new ArrayList<>();
        // 将引导图片添加到list数组中
        View wv1 = LinearLayout.inflate(view.getContext(), R.layout.guide_page_one, null);
        View wv2 = LinearLayout.inflate(view.getContext(), R.layout.guide_page_two, null);
        View wv3 = LinearLayout.inflate(view.getContext(), R.layout.guide_page_there, null);
        View wv4 = LinearLayout.inflate(view.getContext(), R.layout.guide_page_four, null);
        viewList.add(wv1);
        viewList.add(wv2);
        viewList.add(wv3);
        viewList.add(wv4);
        // 添加ViewPage适配器
        viewPager.setAdapter(new GuidePageAdapter(viewList));

        // Registering this fragment makes onPageSelected run on each page change, which is what
        // shows or hides the entry button and moves the highlighted dot.
        viewPager.setOnPageChangeListener(this);
    }


    private void initPoint() {
        // 初始化小圆点
        ivPointArray = new ImageView[viewList.size()];
        for (int i = 0; i < viewList.size(); i++) {
            iv_point = new ImageView(pointGroup.getContext());
            // LayoutParams sizes and margins are pixel values, so each dot is 15 by 15 px with a
            // 15 px left gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(15, 10, 0, 10);
            iv_point.setLayoutParams(layoutParams);
            ivPointArray[i] = iv_point;
            // Page 0 is shown first, so its dot starts highlighted; onPageSelected moves the
            // highlight afterwards.
            if (i == 0)
                // 设置选中的状态
                iv_point.setBackgroundResource(R.drawable.guide_select_2);
            else
                iv_point.setBackgroundResource(R.drawable.guide_select);
            pointGroup.addView(ivPointArray[i]);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // When the pager sits on the last page with zero pixel offset while the recorded state is
        // dragging, the state is reset to idle.
        if (i == imageIdArray.length - 1 && i1 == 0 && pageState == 1) {
            pageState = 0;
        }
    }

    @Override
    public void onPageSelected(int i) {
        // With four images the button shows only for index 3. For example, selecting page 2 hides
        // it, and the loop below marks dot 2 highlighted and dots 0, 1 and 3 plain.
        if (i == imageIdArray.length - 1) {
            entryButton.setVisibility(View.VISIBLE);
        } else {
            entryButton.setVisibility(View.GONE);
        }

        for (int j = 0; j < imageIdArray.length; j++) {
            ivPointArray[i].setBackgroundResource(R.drawable.guide_select_2);// 选中状态
            if (i != j)
                ivPointArray[j].setBackgroundResource(R.drawable.guide_select);
        }
    }


    @Override
    public void onPageScrollStateChanged(int i) {
        pageState = i;
    }

    /**
     * The host activity calls this with key events. Enter or DPAD center acts like tapping the
     * button, but only while the button is visible, which is on the last page.
     */
    public void activityDispatchEvent(KeyEvent event){
        int keyCode = event.getKeyCode();
        if(entryButton.getVisibility() == View.VISIBLE){
            if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                handler.sendEmptyMessage(119);
            }
        }
    }
}
