/*
 * Shows a four-image swipeable walkthrough with a row of indicator dots, then saves default or
 * updated user settings, marks first launch as done and, after a one-second delay, opens the home
 * screen chosen by device type. onCreate builds the button, pager and dots in that order, then
 * starts the exit path at once. The entry button or a drag past the last page can also start it.
 * Page listener callbacks keep dot highlighting and button visibility in step with the selected
 * page, sharing the last scroll state through pageState.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelviza.adapter.GuidePageAdapter;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.maxviewer.Utils;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.VersionsUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * 引导页面的ViewPager
	 */
	private ViewPager vp;
	/**
	 * 用于 存储 引导页
	 */
	private List<View> viewList;
	
	/**
	 * 底部小点的viewGroup布局
	 */
	private ViewGroup vg;
	

	/**
	 * 底部小点图片
	 */
	private ImageView[] ivPointArray;
	/**
	 * 记录当前选中位置
	 */
	private int currentIdex = 0;

	/**
	 * 引导页面图片
	 */
	private int[] imageIdArray;
	private ImageView iv_point;
	
	/**
	 * 进入首页 按钮
	 */
	private TextView entryButton;

	/**
	 * Last scroll state from onPageScrollStateChanged; onPageScrolled reads it to tell a user drag
	 * past the final page from a settle, and resets it so one drag starts the exit only once.
	 */
	private int pageState;

	/**
	 * 用于延时跳转
	 */
	private Handler handler = new Handler();

	private String TAG = "GuideActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_activity);
		initView();
		initViewPager();
		// initPoint sizes its dot array from viewList, so initViewPager must run first.
		initPoint();
		jumpToMain();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		entryButton = (TextView) findViewById(R.id.guide_ib_start);
		entryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpToMain();
			}
		});

	}

	/**
	 * 进入主页面
	 */
	private void jumpToMain() {
		// setUserInfo reads the first-launch flag, so it must run before the next line clears it;
		// otherwise the default row would never be inserted.
		setUserInfo();
		SharePerferenceUtils.getInstance().setIsFirst(false);
		toMainActivty();
		finish();
	}

	/**
	 * 延时一秒后按设备类型打开对应的主页面
	 */
	public void toMainActivty() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				Intent intent;

				// VR and phone both open the web home but write their own URL set into the shared
				// static constants; the pad branch leaves those constants unchanged and opens the
				// remote screen instead.
				if (Utils.isVR(GuideActivity.this)) {

					constants.HOME_URL=constants.vr_h5_home;
					constants.LOGIN_URL = constants.vr_LOGIN_Url;
					constants.CONCERT_URL = constants.vr_Concert_Url;

					intent = new Intent(GuideActivity.this,
							WebViewHomeActivity.class);
				} else if (Utils.isPad(GuideActivity.this)) {

					intent = new Intent(GuideActivity.this,
							RemoteTvActivity.class);
				} else {


					constants.HOME_URL=constants.phone_h5_home;
					constants.LOGIN_URL = constants.phone_LOGIN_Url;
					constants.CONCERT_URL = constants.phone_Concert_Url;

					intent = new Intent(GuideActivity.this,
							WebViewHomeActivity.class);
				}

				startActivity(intent);

				finish();

			}
		}, 1000);
	}

	/**
	 * 存入默认的信息
	 */
	private void setUserInfo() {
		UserInfoData data = new UserInfoData();
		data.setLockPsw(1);
		data.setUserZhuanfa(1);
		data.setUserHwDecoder("H264");
		data.setUserLiuliang("2Mbps");
		data.setUserYuancheng(1);
		data.setScreen("1920*1080");
		data.setUserPort("80");
		data.setBackStage(3);
		data.setUuid(StringUtils.randomUUid());
		data.setVersionCode(VersionsUtils.getVersions(this));

		// On first launch a fresh row with defaults and a new random id is inserted; later only
		// the stored row's version code is refreshed, and nothing is written if no row exists.
		if (SharePerferenceUtils.getInstance().getisFirst()) {
			DBSQLManager.getDBManager(this).insertUserInfo(data);
		} else {
			UserInfoData data2 = DBSQLManager.getDBManager(this).query();
			if (data2 != null) {
				data2.setVersionCode(VersionsUtils.getVersions(this));
				DBSQLManager.getDBManager(this).updateUserInfo(data2);
			}
		}

	}

	/**
	 * 初始化点
	 */
	private void initPoint() {

		vg = (ViewGroup) findViewById(R.id.guide_ll_point);

		ivPointArray = new ImageView[viewList.size()];

		int size = viewList.size();
		
		for (int i = 0; i < size; i++) {
			// 循环加入点点图片组
			iv_point = new ImageView(this);
			// Dots are 15 by 15 pixels, spaced by a 15-pixel left margin and 10 pixels above and
			// below.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(15, 10, 0, 10);

			iv_point.setLayoutParams(lp);
			ivPointArray[i] = iv_point;
			// The first dot starts highlighted to match the pager's initial page 0.
			if (i == 0) {
				iv_point.setBackgroundResource(R.drawable.guide_select_2);
			} else {
				iv_point.setBackgroundResource(R.drawable.guide_select);
			}
			vg.addView(ivPointArray[i]);
		}

	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {

		vp = (ViewPager) findViewById(R.id.guide_vp);
		imageIdArray = new int[] { R.drawable.walk_though_1,
				R.drawable.walk_though_2, R.drawable.walk_though_3,
				R.drawable.walk_though_4 };

		viewList = new ArrayList<View>();
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		int size = imageIdArray.length;

		for (int i = 0; i < size; i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(pm);

			iv.setImageResource(imageIdArray[i]);

			viewList.add(iv);
		}



		vp.setAdapter(new GuidePageAdapter(viewList));

		vp.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		pageState = state;
	}

	@Override
	public void onPageSelected(int position) {

		// 设置当前选中的位置
		currentIdex = position;
		// Entry button is visible only on the last of the four pages, index 3.
		if (position == imageIdArray.length - 1) {
			// 如果到滑动到最后一张图片，显示进入主页面按钮
			entryButton.setVisibility(View.VISIBLE);
		} else {
			entryButton.setVisibility(View.GONE);
		}

		final int size = imageIdArray.length;
		// 遍历至到当前滑动到的位置的View
		// 然后设置当前位置View的背景
		for (int i = 0; i < size; i++) {
			// Net effect: the dot at position gets the highlighted drawable and every other dot
			// the plain one.
			ivPointArray[position].setBackgroundResource(R.drawable.guide_select_2);
			if (position != i) {
				ivPointArray[i].setBackgroundResource(R.drawable.guide_select);
			}
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// True when the last page sits fully in place (offset 0) while the user is still dragging,
		// that is, trying to swipe beyond the end.
		if (position == imageIdArray.length - 1 && positionOffsetPixels == 0
				&& pageState == ViewPager.SCROLL_STATE_DRAGGING) {
			pageState = ViewPager.SCROLL_STATE_IDLE;
			jumpToMain();
		}
	}

}
