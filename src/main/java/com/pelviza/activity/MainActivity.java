/*
 * Login screen for the app: it fills the username, password and server fields from the stored user
 * record, offers a popup list of saved accounts, and passes the entered credentials to
 * cldauth.login, whose result comes back through `handler` (what 102) to save the account and open
 * WebIpListActivity. It also handles app updates. On start it can fetch an update XML on a
 * VersionThread, parse it on the main thread and offer a dialog, and update notices also arrive
 * from StoneMessageCenter as message "1101600". Downloads go through DownloadManager: the id is
 * kept in the "down" preferences, QueryRunnable polls progress into mHandler, and
 * myCompleteReceiver installs the file only when its signatures match the running app's. onResume
 * hands `handler` to cldauth and connects; onPause unregisters it and parks cldauth in
 * CldauthHolder unless the app is exiting.
 */
package com.pelviza.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.AccountNumberData;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.http.HttpApi;
import com.pelviza.manager.LocalActivityMgr;
import com.pelviza.manager.LogUtils;
import com.pelviza.manager.ToastManager;
import com.pelviza.msg.StoneMessage;
import com.pelviza.msg.StoneMessageCenter;
import com.pelviza.msg.StoneMessageReceiver;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.NetworkUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.VersionsUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.CustomVideoView;
import com.pelviza.view.LoadingDialog;
import com.pelviza.websocket.RegisterResultBean;
import com.pelviza.websocket.UpdateApkBean;
import com.pelviza.websocket.WebsocketParseBean;
import com.pelviza.websocket.WebsocketSendMsgBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One instance serves as the click listener for every button, the focus listener for both edit
 * fields and a StoneMessageReceiver for app-wide messages, so each callback switches on a view id
 * or message id.
 */
public class MainActivity extends Activity implements View.OnClickListener,StoneMessageReceiver,View.OnFocusChangeListener{

	private static final String TAG = "MainActivity";
	
	private CustomVideoView videoview;
	private TextView tvSetting,tvIpDetail;//设置、IP显示
	private Button btnGo;//执行
	private ImageView ivShowPsw,ivLockPsw,ivMore;//显示密码
	private EditText editPsw,editNickName;//密码输入框
	private RelativeLayout rlIp,rlIpDetail,rlSelectIp,rlLockPsw,rlParentLayoutNickName,rlMain,rlPsw;//二条IP布局
	
	/**
	 * True while the password is masked; showPsw swaps the transformation first and then flips
	 * this flag.
	 */
	private boolean isHidden = true;//判断是否显示密码标志
	/**
	 * Whether the password is remembered; mirrors userInfo's int lockPsw and is persisted by
	 * updaUserInfo at login and by onDestroy.
	 */
	private boolean lockFlag;
	/**
	 * Saved accounts backing the popup list; initListView and showUserPop replace the reference,
	 * and it is null if the first query threw, which the adapter counts as empty.
	 */
	private List<AccountNumberData> numList = new ArrayList<>();
	private PopupWindow popWin;
	private Boolean isDown = false;
	private int clickNum = 0;
	/**
	 * Time the popup was last closed by an outside touch, 0 meaning never; the iv_more click
	 * compares it with timeName so the tap that closed the popup does not reopen it at once.
	 */
	private long timeStamp = 0l;
	private long timeName = 0l;
	private MyListAdapter accountAdapter;
	private UserInfoData userInfo;
	private DBSQLManager dbsqlManager;
	private ListView listView;
	private Cldauth cldauth;
	
	private String versionname;
	private LoadingDialog dialog;
	private String apkUpdateVersion = null;
	private String apkUpdateFileName = null;
    // 下载进度条
    private ProgressDialog progressDialog;
	// DownloadManager管理,downloadId
    private long downloadId = 0;
    private myCompleteReceiver cRec;//广播
    private DownloadManager downloadManager;
    private SharedPreferences downloadSharedPreference;
    private SharedPreferences.Editor downloadEditor;
	/**
	 * A single instance, so mHandler.removeCallbacks can cancel the self-reposting poll in
	 * onDestroy and in the completion receiver.
	 */
	private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();//进度条刷新说明
	
	/**
	 * Last started update fetch; handler's what 1 case reads the stream it downloaded.
	 */
	private VersionThread serverversionthread;
	private boolean conneSucess = false;
	/**
	 * Set only by the second back press in onKeyDown; makes onPause destroy cldauth instead of
	 * leaving it in CldauthHolder.
	 */
	private boolean registerFlag = false;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 2000 ms
	 * finishes the activity.
	 */
	private long exitTime;							//退出系统标志
	
	static{
		// Loaded once per process, before any instance exists; System.loadLibrary throws
		// UnsatisfiedLinkError if the library cannot be found.
		System.loadLibrary("maxviewer");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		// The database manager must exist before initListView and initUserInfo, and initView must
		// run before initUserInfo because the latter writes into the views.
		dbsqlManager = DBSQLManager.getDBManager(this);
		
		initView();
		initListView();
		initUserInfo();
		LocalActivityMgr.getInstance().pushActivity(this);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadSharedPreference =  getSharedPreferences("down", Context.MODE_PRIVATE);    //获取实例
        downloadEditor =  downloadSharedPreference.edit();    //获取Editor
        //得到下载完成的广播
        cRec = new myCompleteReceiver();
        // Registered for the activity's whole life and unregistered in onDestroy, so
        // download-complete broadcasts are handled only while this activity exists.
        registerReceiver(cRec, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		StoneMessageCenter.getInstance().registerMessageReceiver(this);
       //去除敏感操作API服务调用弹窗
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Runs only on API 28 and above.
			closeAndroidPDialog();
		}
		
		Log.e(TAG," MainActivity . onCreate");
		// Created here and used from onResume onward, so it exists before the first connect.
		cldauth = new Cldauth(this);
		
		// Runtime permission checks are only needed from API 23.
		if(Build.VERSION.SDK_INT >=23)	//6.0
			checkPermissions();
	}

	/**
	 * 初始化数据
	 * @return void
	 */
	private void initUserInfo() {
		// 从数据库中读取数据
		userInfo = dbsqlManager.query();
		// Publishes the freshly read record app-wide so other screens see the same values.
		MyApplication.getInstance().setUserInfo(userInfo);
		// 显示
		if(StringUtils.isEmpty(editNickName.getText().toString().trim())) {
        		editNickName.setText(userInfo.getUserName());
		}
        lockFlag = StringUtils.intToBoolean(userInfo.getLockPsw());
        if(StringUtils.isEmpty(editPsw.getText().toString().trim())) {
	        if(lockFlag) {
	        		ivLockPsw.setImageResource(R.drawable.save_yes);
	        		// The stored password is shown only when remembering is on; otherwise the
	        		// field is cleared.
	        		editPsw.setText(userInfo.getUserPsw());
	        }else
	        {
	        		ivLockPsw.setImageResource(R.drawable.save_no);
	        		editPsw.setText("");
	        }
        }
        // backStage 0 shows the stored IP as text; in the other branch the selection row is shown
        // and tvIpDetail is not written here.
        if(userInfo.getBackStage() == 0) {
	        tvIpDetail.setText(userInfo.getUserIp());
	        rlSelectIp.setVisibility(View.GONE);
	        rlIpDetail.setVisibility(View.VISIBLE);
        }else
        {
        		rlSelectIp.setVisibility(View.VISIBLE);
	        rlIpDetail.setVisibility(View.GONE);
        }
	}
	
	/**
	 * 
	 * 初始化页面的控件
	 * @return void
	 */
	private void initView() {
		tvSetting = findViewById(R.id.tv_setting);//设置
		btnGo = findViewById(R.id.btn_go);//登陆
		ivShowPsw = findViewById(R.id.iv_show_psw);//显示密码
		editPsw = findViewById(R.id.edt_psw);//密码输入框
		rlIp = findViewById(R.id.rl_two_ip);//IP选择布局
		videoview = findViewById(R.id.videoview);//播放器
		tvIpDetail = findViewById(R.id.tv_ip_detail);//显示选择的Ip
		rlSelectIp = findViewById(R.id.rl_ip);//未选择Ip情况下显示的页面
		rlIpDetail = findViewById(R.id.rl_ip_detail);//选择Ip后显示的页面
		ivMore = findViewById(R.id.iv_more);//用户名末尾箭头
		editNickName = findViewById(R.id.edt_username);//用户昵称编辑框
		rlParentLayoutNickName = findViewById(R.id.rl_username);//昵称边框效果
		rlLockPsw = findViewById(R.id.rl_lock_psw);//保存密码布局
		ivLockPsw = findViewById(R.id.iv_lock_psw);//保存密码图标
		rlMain = findViewById(R.id.rl_main);
		rlPsw = findViewById(R.id.rl_psw);
		
		//设置监听事件
		btnGo.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		ivShowPsw.setOnClickListener(this);
		rlIp.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		rlLockPsw.setOnClickListener(this);
		editNickName.setOnFocusChangeListener(this);
		editPsw.setOnFocusChangeListener(this);
		
		//默认EditText的文字是密文
		editPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		ivShowPsw.setImageResource(R.drawable.icon_pwd_encrypt);
		// The keyboard scroll listener is attached only when isScreenChange returns false, that is
		// in portrait or undefined orientation.
		boolean screen = isScreenChange();//判断横竖屏
		if(!screen) {//竖屏
			addLayoutListenner(rlMain,btnGo);//调用
		}
	}
	
	/**
	 * 
	 * 显示密码
	 * @return void
	 */
	private void showPsw() {
		if (isHidden) {
			//设置EditText的密码为可见的
			editPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			//隐藏图标设为可见
			ivShowPsw.setImageResource(R.drawable.icon_pwd_show);
		} else {
			//设置密码为隐藏的
			editPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
			//隐藏图标为可见的
			ivShowPsw.setImageResource(R.drawable.icon_pwd_encrypt);
		}
		//更改状态  当前是隐藏状态
		isHidden =! isHidden;
		editPsw.postInvalidate();
		//切换后将EditText光标置于末尾
		CharSequence charSequence;
		charSequence = editPsw.getText();
		// Editable text from an EditText is Spannable, so the cursor is moved to the end and
		// typing continues after the existing characters.
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}
	
	/**
	 * 判断横竖屏
	 * @return boolean
	 */
	public boolean isScreenChange() {
	    // Returns true only for landscape; portrait and every other value give false.
	    Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
	    int ori = mConfiguration.orientation; //获取屏幕方向
	    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
	    		//横屏
	    	  	return true;
	    } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
	    	  	return false;
	    }
	    return false;
	}
	
	/**
	 * 
	 * Description: 点击事件
	 * 
	 * @param v
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Login requires all three fields to be non-empty and the network to be available. The
			// entered values are saved through updaUserInfo before cldauth.login is called, and
			// the outcome arrives later as handler message 102.
			case R.id.btn_go://登陆
				if(isEmptyinputInfo()){//判断输入框是否为空
					//判断网络连接
					if(NetworkUtils.isNetWorkAvailable(this)){
						updaUserInfo();//更新用户信息
						String account = editNickName.getText().toString();//用户昵称
						String password = editPsw.getText().toString();//用户密码
						cldauth.login(account ,password);
					}else{//网络不可用
						ToastManager.showShortToast(getString(R.string.no_network));
					}
				}
				break;
			//设置
			case R.id.tv_setting:
				//跳转至二级菜单界面
				Intent intent = new Intent();
				//开启SettingActivity
				intent.setClass(MainActivity.this, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_show_psw://显示密码
				showPsw();
				editPsw.setFocusable(true);
				editPsw.setSelection(editPsw.getText().length()); 
				editPsw.requestFocus();
				editPsw.setFocusableInTouchMode(true);
				rlPsw.setBackgroundResource(R.drawable.shape_white_solid_transperancy);
				rlParentLayoutNickName.setBackgroundResource(R.drawable.shape_gray_solid);
				break;
			case R.id.rl_two_ip:
				startActivityForResult(new Intent(this, MyIPListActivity.class), 200);
				break;
			case R.id.iv_more:
				timeName = System.currentTimeMillis();
				// Example: an outside touch closes the popup at t=1000 and sets timeStamp. An
				// iv_more click at t=1050 gives 50, not above 80, so the popup stays closed; a
				// click at t=1200 gives 200 and reopens it.
				if(timeName - timeStamp > 80 || timeStamp == 0){
					showUserPop();
					ivMore.setImageResource(R.drawable.arrow_down_2);
				}
				editNickName.setFocusable(true);
				editNickName.setSelection(editNickName.getText().length()); 
				editNickName.requestFocus();
				editNickName.setFocusableInTouchMode(true);
				rlParentLayoutNickName.setBackgroundResource(R.drawable.shape_white_solid_transperancy);
				rlPsw.setBackgroundResource(R.drawable.shape_gray_solid);
				break;
			case R.id.rl_lock_psw:
				// Only the in-memory flag and icon change here; the value reaches the database at
				// the next login or in onDestroy.
				lockFlag = !lockFlag;
				if(lockFlag){
					ivLockPsw.setImageResource(R.drawable.save_yes);
				}else{
					ivLockPsw.setImageResource(R.drawable.save_no);
				}
				break;
			case R.id.edt_username://点击显示键盘
				showSoftInputFromWindow(editNickName);
				break;
			default:
				break;
		}
	}
	
	/**
	 * showSoftInput acts on the focused view, so focus is made possible and requested first.
	 */
	public void showSoftInputFromWindow(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * 
	 * Description: 键盘弹出时滚动布局，使scroll控件保持可见
	 * 
	 * @param main
	 * @param scroll
	 * @return void
	 */
	private void addLayoutListenner(final View main, final View scroll) {
		// Called on every global layout pass, so the scroll offset follows the keyboard each time
		// it opens or closes.
		main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				// 获取root在窗体的可视区域
				main.getWindowVisibleDisplayFrame(rect);
				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = main.getRootView().getHeight() - rect.bottom;
				// 若不可视区域高度大于1/4屏幕高度，则键盘显示
				if (rootInvisibleHeight > main.getRootView().getHeight() / 4) {
					// 单独获取bar的高度
					int[] location = new int[2];
					scroll.getLocationInWindow(location);
					// Scrolls by how far the bottom of `scroll` lies below the visible area; a
					// button ending at y=1300 with rect.bottom 1100 gives scrollTo(0, 200).
					int srollHeight = (location[1] + scroll.getHeight()) - rect.bottom;
					main.scrollTo(0, srollHeight);
				} else {
					// 键盘隐藏
					main.scrollTo(0, 0);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// While in the foreground this activity owns cldauth: results go to `handler`, the holder
		// is cleared, and the connection is reopened on each resume with the stored IP and port.
		cldauth.activityRegister(handler);
		CldauthHolder.CldauthSet(null);
		cldauth.connect(userInfo.getUserIp(), userInfo.getUserPort());	
	}
	
	@Override
	protected void onRestart(){
		// Reloads the record before super so values changed elsewhere (for example in settings)
		// are shown; fields that already hold text are kept.
		initUserInfo();
		super.onRestart();
	}
	
	@Override
	protected void onStop (){
		videoview.stopPlayback();
		super.onStop();
		Log.e(TAG,"onStop");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG,"onPause");
		// Order matters: stop delivering results here, hand cldauth to the holder for the next
		// screen, and drop any queued messages so a late login result does not start another
		// screen from the background.
		cldauth.activityUnregister();
		CldauthHolder.CldauthSet(cldauth);
		handler.removeCallbacksAndMessages(null);
		// After a confirmed exit the holder is cleared again and cldauth is destroyed instead of
		// being passed on.
		if(registerFlag == true){
			CldauthHolder.CldauthSet(null);
			cldauth.destory();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate and on each restart, but only when an IP is stored and backStage is
		// 1.
		if(!StringUtils.isEmpty(userInfo.getUserIp()) && userInfo.getBackStage() == 1)
			versionUpdateMainProc(userInfo.getUserIp(), userInfo.getUserPort());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(cRec);
		// Stops the download poll so it does not keep reposting after the activity is gone.
		mHandler.removeCallbacks(mQueryProgressRunnable);
		// Removes every receiver registered with the message center, not just this activity.
		StoneMessageCenter.getInstance().removeAllReceiver();
		// When remembering is off, the stored password is blanked; updaUserInfo writes it at login
		// regardless of the flag.
		if(!lockFlag) {
			userInfo.setLockPsw(StringUtils.booleanToInt(lockFlag));
			userInfo.setUserPsw("");
			dbsqlManager.updateUserInfo(userInfo);
		}
	}
	
	/**
	 * 
	 * Description:获取数据库中所有的历史用户名
	 * 
	 * @return void
	 */
	private void initListView() {
		ArrayList<AccountNumberData> data;
		// A failed query leaves numList null; MyListAdapter.getCount reports 0 in that case.
		try {
			data = dbsqlManager.queryAccount();
		} catch (Exception e) {
			System.out.println(getString(R.string.no_data));
			data = null;
		}
		numList = data;
		//创建布局和样式
		listView = new ListView(this);
		listView.setBackgroundResource(0);
		listView.setDivider(new ColorDrawable(Color.parseColor("#e8e8e8")));
		listView.setDividerHeight(2);
		listView.setVerticalScrollBarEnabled(false);
		//设置适配器
		accountAdapter = new MyListAdapter();
		listView.setAdapter(accountAdapter);
	}
	
	/**
	 * 
	 * Description:显示用户昵称的下拉详情
	 * 
	 * @return void
	 */
	private void showUserPop() {
		// Re-reads the accounts on each opening, so entries saved or deleted since the last
		// opening are shown.
		ArrayList<AccountNumberData> data = dbsqlManager.queryAccount();
		numList.clear();
		numList = data;
		accountAdapter.notifyDataSetChanged();
		
		//设置内容
		//设置大小(setWidth,setHeight)
		popWin = new PopupWindow(listView, rlParentLayoutNickName.getWidth(), 350);
		//判断当前的popupwindow的显示情况，假设检查到没有显示即然弹出来
		if (!popWin.isShowing()) {
			popWin.setContentView(listView);
			//PopupWindow点击外部可以取消showng 状态
			popWin.setOutsideTouchable(true);
			InputStream oInput = this.getResources().openRawResource(R.drawable.shape_white_solid_transperancy);
			BitmapDrawable oBack = new BitmapDrawable(oInput);
			//PopupWindow点击外部取消显示该popupwindow时背景资源
			popWin.setBackgroundDrawable(oBack);
			//设置位置
			popWin.showAsDropDown(rlParentLayoutNickName, 0, 5);
			isDown = true;
		} else {
			isDown = false;
			//假设当前弹出框是在显示状态中(false)show
			//那么点击时。前去隐藏
			popWin.dismiss();
		}
		//设置PopupWindow的事件
		popWin.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action 4 is MotionEvent.ACTION_OUTSIDE. The dismissal time is recorded for the
				// 80 ms check in onClick, and the arrow icon is reset.
				if (event.getAction() == 4) {
					popWin.dismiss();
					timeStamp = System.currentTimeMillis();
					ivMore.setImageResource(R.drawable.arrow_down);
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Closes the account popup before the default back handling runs.
		if (popWin != null && popWin.isShowing()) {
			popWin.dismiss();// 隐藏PopupWindow
		}
		super.onBackPressed();
	}
	
	/**
	 * 
	 * Description: 判断界面输入是否为空
	 * 
	 * @return boolean
	 */
	private boolean isEmptyinputInfo() {
		// Returns true when the name, password and IP are all non-empty after trimming; otherwise
		// it shows a toast and returns false.
		final String accountNumber = editNickName.getText().toString().trim();
		final String password = editPsw.getText().toString().trim();
		// The IP is taken from the label text, so it is empty unless initUserInfo or other code
		// wrote it.
		final String ip = tvIpDetail.getText().toString().trim();
		if(StringUtils.isEmpty(accountNumber) || StringUtils.isEmpty(password) || StringUtils.isEmpty(ip)){
			ToastManager.showLongToast(R.string.input_not_avalilable);
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * 登录成功后的操作
	 * @return void
	 */
	private void insertYHM() {
		String username;//用户名
		String password;//密码
		username = editNickName.getText().toString().trim();
		password = editPsw.getText().toString().trim();
		// Keyed by nickname, this inserts a new account or updates the existing row, storing an
		// empty password when remembering is off.
		if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
			AccountNumberData data = new AccountNumberData();
			data.setNickName(username);
			data.setPasswrod(password);
			if(!lockFlag) {
				data.setPasswrod("");
			}
			ArrayList<AccountNumberData> accountList = dbsqlManager.queryAccount();
			//先存储数据库信息的名字
			ArrayList<String> mList = new ArrayList<String>();
			for (int i = 0; i < accountList.size(); i++) {
				mList.add(accountList.get(i).getNickName());
			}
			//再进行比较
			if (mList.contains(username)) {//登录前所存入数据库信息包含此次用户名输入，则更改数据库信息
				// If several rows share the name, the id of the last match is used.
				for (int j = 0; j < accountList.size(); j++) {
					if (accountList.get(j).getNickName().equals(username)) {
						data.set_id(accountList.get(j).get_id());
					}
				}
				DBSQLManager.getDBManager(this).updateNameData(data);
			} else {//否则，插入数据库
				DBSQLManager.getDBManager(this).insertAccount(data);
			}
		}
	}
	
	private void updaUserInfo() {
		String nickname;//用户名
		String password;//密码
		String serverUr;//IP地址
		nickname = editNickName.getText().toString().trim();
		password = editPsw.getText().toString().trim();
		serverUr = tvIpDetail.getText().toString().trim();
		// Reads the current record, overwrites name, IP, lock flag and password, writes it back
		// and reads it again, so MyApplication holds the stored form.
		userInfo = dbsqlManager.query();
		userInfo.setUserName(nickname);
		userInfo.setUserIp(serverUr);
		userInfo.setLockPsw(StringUtils.booleanToInt(lockFlag));
		userInfo.setUserPsw(password);
		dbsqlManager.updateUserInfo(userInfo);
		userInfo = dbsqlManager.query();
		MyApplication.getInstance().setUserInfo(userInfo);
	}
	
	private void versionUpdateMainProc(String url,String port){
		// The installed version is captured here so the handler can compare it with the parsed
		// server version.
		versionname = VersionsUtils.getVersions(getApplicationContext());
		try {
			serverversionthread = new VersionThread(url,port);
			serverversionthread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//获取服务器上到apk更新文件当前版本号
	private void parseUpdateXml(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		int eventType;
		String startTag,endTag;
	    boolean keyValue = false;
	    	
		// If the input cannot be set, the method returns quietly and the update fields keep their
		// previous values.
		try {
			parser.setInput(in, "UTF-8");
		} catch (XmlPullParserException e) {
			return;
		}
		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {  
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				if (LogUtils.isDebug)
					Log.v(TAG, "START_DOCUMENT :" + parser.getName());
				break;
			case XmlPullParser.START_TAG:
				startTag = parser.getName();
				// Only a platform element whose version is "Cloud" and type is "NewVernier"
				// enables the version tags inside it.
				if (startTag.equals("platform")) {
					if (parser.getAttributeValue(null, "version").equals("Cloud") && parser.getAttributeValue(null, "type").equals("NewVernier")) {
						keyValue = true;
					} else {
						keyValue = false;
					}
				} else if (startTag.equals("version")) {
					if (keyValue != true)// 不是本程序，跳过
						break;
					// "latest" sets the target version. A later version tag whose "value" equals
					// it provides the file url, so the latest tag must come first or on the same
					// element. Example: latest="2.1", then value="2.1" url="a.apk", gives file
					// name a.apk.
					if (parser.getAttributeValue(null, "latest") != null) {
						apkUpdateVersion = parser.getAttributeValue(null, "latest");
					}
					if (parser.getAttributeValue(null, "value") != null) {
						if (parser.getAttributeValue(null, "value").equals(apkUpdateVersion)) {
							apkUpdateFileName = parser.getAttributeValue(null, "url");
						}
					}
				} else {
					if (LogUtils.isDebug)
						Log.v(TAG, "START_TAG  " + parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				endTag = parser.getName();
				if (LogUtils.isDebug)
					Log.v(TAG, "END_TAG :" + parser.getName());
				// Closing a platform element turns matching off, so version tags in other platform
				// sections are ignored.
				if (endTag.equals("platform")) {
					keyValue = false;
				}
				break;
			}
			eventType = parser.next();
		}
		Log.i("cldmind", "update version :" + apkUpdateVersion);
		Log.i("cldmind", "update file name :" + apkUpdateFileName);
	}

	
	public void showVersionUpdateIndicationDialog() {

		android.content.DialogInterface.OnClickListener downloadApkListener, cancelUpdateApk;
		AlertDialog.Builder indicationBuilder = new AlertDialog.Builder(MainActivity.this);
		indicationBuilder.setTitle(getString(R.string.update_title));
		// Not cancelable, so the user must pick one of the two buttons.
		indicationBuilder.setCancelable(false);
		indicationBuilder.setMessage(getString(R.string.update_message1) + apkUpdateVersion + getString(R.string.update_message2));

		downloadApkListener = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				// Downloads only when external storage is mounted; the URL comes from
				// getVersionServerUrl and so uses apkUpdateFileName from the parsed XML.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					startDownloadAPK(getVersionServerUrl());
				} else {
					Toast.makeText(MainActivity.this,  R.string.sd_card_noavalilable, Toast.LENGTH_SHORT).show();
				}
			}
		};
		indicationBuilder.setPositiveButton(getString(R.string.update_yes), downloadApkListener);

		cancelUpdateApk = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};
		indicationBuilder.setNegativeButton(getString(R.string.update_no),cancelUpdateApk);

		indicationBuilder.show();

	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1001 is posted by queryState: arg1 holds the bytes so far and arg2 the
			// total.
			case 1001:
				if (progressDialog != null) {
					progressDialog.setProgress( msg.arg1);
					progressDialog.setMax(msg.arg2);
				}
				break;
			default:
				break;
			}

		}
	};
	
	public void startDownloadAPK(String url) {
		
		// A null URL, such as from getVersionServerUrl with no IP, ends here and no download
		// starts.
		if (url== null) {
            return ;
        }
		
		File apkDir = Environment.getExternalStoragePublicDirectory("NewVernier");
		if(!apkDir.exists() || !apkDir.isDirectory())
			apkDir.mkdirs();
		    	
		//指定下载地址
        DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
        //设置下载保存路径
        request.setDestinationInExternalFilesDir(this, "NewVernier","NewVernier.apk");
        //设置通知标题
		request.setTitle(getString(R.string.download));
        //设置通知内容
		request.setDescription(getString(R.string.vernier_download_info));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载进行时和完成后显示通知
        //不在系统下载列表中显示
        request.setVisibleInDownloadsUi(false);
        //设置文件类型
		request.setMimeType("application/vnd.android.package-archive");
        //执行下载
        downloadId = downloadManager.enqueue(request);
        startQuery();
        
		// The old id is removed and the new one is put through the same editor, and both are
		// committed together so the receiver always compares against the latest download.
		if (downloadSharedPreference.contains("downloadid")) {
			downloadEditor.remove("downloadid");    //需要查询是否存在downloadid这个key。
			if (LogUtils.isDebug)
				Log.v(TAG, "remove long downloadid");
		}

		if (LogUtils.isDebug)
			Log.v(TAG, "add long downloadid");
		//修改downloadid的值
		downloadEditor.putLong("downloadid", downloadId);
		downloadEditor.commit();
		
	}
	
	/**
	 * Re-queries DownloadManager every 100 ms and reposts itself until the completion broadcast
	 * for the download arrives or the activity is destroyed.
	 */
	private class QueryRunnable implements Runnable {
		@Override
		public void run() {
			queryState();
			mHandler.postDelayed(mQueryProgressRunnable, 100);
		}
	}
	
	private void startQuery() {
		// Nothing is enqueued while the id is 0, so no dialog or polling starts.
		if (downloadId != 0) {
			displayProgressDialog();
			mHandler.post(mQueryProgressRunnable);
		}
	}
	
    private void queryState() {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        // A missing cursor or an empty result ends the activity with a failure toast.
        if (cursor == null) {
            Toast.makeText(this, R.string.download_fail,Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!cursor.moveToFirst()) {
                Toast.makeText(this, R.string.download_fail,Toast.LENGTH_SHORT).show();
                finish();
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }
            int currentBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            Message msg  = Message.obtain();
            // DownloadManager reports the total size as -1 until it is known, so no progress is
            // posted before then.
            if (totalBytes > 0) {
                msg.what = 1001;
                msg.arg1 = currentBytes;
                msg.arg2 = totalBytes;
                mHandler.sendMessage(msg);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void displayProgressDialog() {
        // Created once and reused. It cannot be cancelled by the user, so it stays until the
        // completion receiver cancels it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.download_tip));
            progressDialog.setMessage(getString(R.string.download_info));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.bg_pro));
        }
        if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
    }

    
    String getVersionServerUrl(){
    	String url = null;
    	String ip = userInfo.getUserIp();
    	String port = userInfo.getUserPort();
    	if (ip == null || ip.length() <= 0) {
			Log.e("cldmind","cldauth ip is null");
			return url;
		}
    	if (port == null || port.length() <= 0) {
        	Log.i("cldmind","update file from" + ip);
    		url = "http://" + ip +"/upgrade/client/" + apkUpdateFileName;
		} else {
        	Log.i("cldmind","update file from " + ip+":"+port);
			url = "http://" + ip +":"+port+"/upgrade/client/" + apkUpdateFileName;
		}
    	return url;
    }
    
	/**
	 * 安装apk
	 * @param context
	 * @param fileSavePath
	 */
	public static boolean install(Context context,String fileSavePath){
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		File file = new File(fileSavePath);
		if (file != null && file.exists()) {
			// From API 24 the file is passed as a FileProvider content URI with read permission
			// granted; the authority string must match the provider declared for the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(context, "com.pelviza.activity.provider", file);
				i.setDataAndType(contentUri, "application/vnd.android.package-archive");
				context.startActivity(i);
			} else {
				// Before API 24 a plain file URI is passed.
				i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(i);
			}
		}else{
			Toast.makeText(context, R.string.not_found_file,Toast.LENGTH_LONG).show();
			return false;
		}
		return false;
	}
    
	/**
	 * 判断下载的apk与当前应用是否为同一签名
	 * @param apkPath
	 */
	private boolean hasSameSigner(String apkPath) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing package, a missing signature array or an empty archive signature list all
			// count as a mismatch.
			if (archive == null || own == null || archive.signatures == null || own.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so the order does not matter, but both must hold exactly the same
			// signatures.
			Set<Signature> archiveSigs = new HashSet<>(Arrays.asList(archive.signatures));
			Set<Signature> ownSigs = new HashSet<>(Arrays.asList(own.signatures));
			return archiveSigs.equals(ownSigs);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
    
    class myCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // progressDialog is only created by displayProgressDialog, so it may still be null when
            // a completion broadcast arrives before any download was started from this activity.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // -1 is used when the extra is absent; the stored id must exist and equal the
                // broadcast id, so other apps' downloads are ignored.
                long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                long binarydownloadId = -1;
                if (downloadSharedPreference.contains("downloadid")) {
                    binarydownloadId = downloadSharedPreference.getLong("downloadid", -1);
                }
                if ((completeDownloadId == binarydownloadId) && (binarydownloadId != -1)) {
                    // The download is finished, so polling stops before the file is looked up.
                    mHandler.removeCallbacks(mQueryProgressRunnable);
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(completeDownloadId);
                    //在广播中取出下载任务的下载ID
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToNext()) {
                        try {
                            String fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            String fileName = null;
                            // Above API 23 the path comes from the local URI; older versions read
                            // the local filename column.
                            if (Build.VERSION.SDK_INT > 23) {
                                if (fileUri != null) {
                                    fileName = Uri.parse(fileUri).getPath();
                                }
                            } else {
                                fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            }
                            if (fileName != null) {
                            	// The downloaded APK is handed to the installer only when its
                            	// signatures match the running app's; otherwise a failure toast is
                            	// shown.
                            	if (hasSameSigner(fileName)) {
                            		install(MainActivity.this,fileName);
                            	} else {
                            		Toast.makeText(MainActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
                            	}
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
            }
        }
    }
    
    /**
	 * 获取消息
	 * 
	 * @param message
	 */
	@Override
	public void onReceiveMessage(StoneMessage message) {
		// Message ids are strings; the param's type depends on the id, as the casts below assume.
		switch (message.messageId) {
		case "101200":
			ToastManager.showLongToast((String) message.param);
			conneSucess = false;
			break;
		case "1101200":
			conneSucess = false;
			break;
		// Reloads the user record from the database and reconnects only when an IP is stored and
		// backStage is 0.
		case "10004":
			Log.e(TAG, "返回的ip 是 ：" + userInfo.getUserIp());
			userInfo = dbsqlManager.query();
			MyApplication.getInstance().setUserInfo(dbsqlManager.query());
			Log.e(TAG, "返回的列表界面ip 是 ：" + userInfo.getUserIp());
            if(!StringUtils.isEmpty(userInfo.getUserIp())  && userInfo.getBackStage() == 0)
                cldauth.connect(userInfo.getUserIp(), userInfo.getUserPort());
			break;
		case "1101600":
			// The param is a WebsocketParseBean whose result is an UpdateApkBean.
			WebsocketParseBean bean = (WebsocketParseBean) message.param;
			UpdateApkBean versionBean = (UpdateApkBean) bean.getResult();
			if (versionBean.getForce()) {
				if (versionBean.getPath().contains("http")) {
					startDownloadAPK(versionBean.getPath());
				} else {
					startDownloadAPK(
							"http://" + userInfo.getUserIp() + ":" + userInfo.getUserPort() + "/"
									+ versionBean.getPath());
				}
			} else {
				newApkWebDialogShow(versionBean);
			}
			Log.e(TAG, "收到更新通知  " + versionBean.getVersion());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the update XML on a background thread with 10 s connect and read timeouts. The
	 * response is read fully into memory and handed to the handler as a stream; any failure is
	 * only logged, so no update check happens.
	 */
	class VersionThread extends Thread {
		InputStream xml_stream = null;
		String url_xml = null;
		public VersionThread(String url,String port){
			// The XML URL is built by HttpApi from the server address and port; null stops run()
			// before any connection is made.
			url_xml = HttpApi.getServerApkUrl(url,port);
			Log.e("cloud", getString(R.string.auth_config) + url_xml);
		}
		public InputStream getXmlStream() {
			return xml_stream;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				if (url_xml == null) 
					return;
				URL url = new URL(url_xml);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);

				InputStream netIn = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				// Reads the whole body into memory so parsing later on the main thread needs no
				// network access.
				while ((n = netIn.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				netIn.close();
				xml_stream = new ByteArrayInputStream(buf.toByteArray());
				// Message 1 tells the handler that the downloaded copy is ready to parse.
				if (xml_stream != null && handler!= null)
					handler.sendEmptyMessage(1);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// Parsing runs here on the main thread, reading the in-memory copy of the
					// update XML that VersionThread downloaded.
					InputStream in = serverversionthread.getXmlStream();
					if (in == null) {
						Log.e("cld", "Update xml is null");
						return;
					}
					parseUpdateXml(in);
					// The dialog is shown only when versionUpdateCheck accepts the installed and
					// server versions.
					if (VersionsUtils.versionUpdateCheck(versionname, apkUpdateVersion)) {
						showVersionUpdateIndicationDialog();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 101:// 注册反馈
				Log.e(TAG, "注册成功 " + msg.arg1);
				if(msg.arg1 == 0){
					RegisterResultBean result = (RegisterResultBean) msg.getData().getSerializable("parameter");
				}
				break;
			case 102:  //登录成功
				// arg1 of 0 means the login succeeded: the account is saved to the history, then
				// the server list screen opens.
				if (msg.arg1 == 0) {
					insertYHM();
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, WebIpListActivity.class);
					MainActivity.this.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Updates the token in memory, in the database and in MyApplication together so they stay in
	 * step.
	 */
	private void saveToken(String token) {
		userInfo.setToken(token);
		dbsqlManager.updateUserInfo(userInfo);
		MyApplication.getInstance().setUserInfo(userInfo);
	}
	
	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as empty, which covers a failed first query in initListView.
			return numList == null ? 0 : numList.size();
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MainActivity.this, R.layout.item_pup_username, null);
				holder = new ViewHolder();
				holder.tvNum = convertView.findViewById(R.id.tv);
				holder.delete = convertView.findViewById(R.id.iv_del);
				holder.parent = convertView.findViewById(R.id.rl_name_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.parent.setBackgroundResource(R.drawable.history_username_item);
			holder.tvNum.setText(numList.get(position).getNickName());
			// Listeners are set again on every call because rows are recycled, and each must
			// capture the current position.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//根据指定的条件删除记录
					dbsqlManager.deleteAccount(numList.get(position).get_id());
					numList.remove(position);//刷新集合
					accountAdapter.notifyDataSetChanged();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
					@Override
				public void onClick(View v) {
        					editNickName.setText(numList.get(position).getNickName());
					// Fills the password with what was saved, which is empty for accounts stored
					// while remembering was off.
					editPsw.setText(numList.get(position).getPasswrod());
					popWin.dismiss();
					isDown = false;
					ivMore.setImageResource(R.drawable.arrow_down);
				}
			});
			return convertView;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	private class ViewHolder {
		//显示存储用户名的TextView
		public TextView tvNum;
		//删除按钮
		public ImageView delete;
		//条目布局
		public RelativeLayout parent;
	}
	
	/**
	 * Builds a JSON-RPC 2.0 request with id "100500" and method "user.logout".
	 */
	private WebsocketSendMsgBean getLogoutJeson() {
		WebsocketSendMsgBean cmdObject = new WebsocketSendMsgBean();
		cmdObject.setId("100500");
		cmdObject.setJsonrpc("2.0");
		cmdObject.setMethod("user.logout");
		return cmdObject;
	}
	
	private void closeAndroidPDialog() {
		try {
			Class aClass = null;
			// This first block only looks up the class and makes its String constructor
			// accessible; failures are printed and the second block still runs.
			aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			// Sets mHiddenApiWarningShown on the current ActivityThread so the platform treats its
			// warning dialog as already shown; any reflection failure is only printed.
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void newApkWebDialogShow(final UpdateApkBean versionBean) {
		// Same download rules as the forced path in onReceiveMessage, but the user is asked first;
		// "later" only closes the dialog.
		AlertDialog.Builder indicationBuilder = new AlertDialog.Builder(MainActivity.this);
		indicationBuilder.setTitle(getString(R.string.update_title));
		indicationBuilder.setCancelable(false);
		indicationBuilder.setMessage(getString(R.string.update_message1) + versionBean.getVersion() + getString(R.string.update_message2));
		indicationBuilder.setPositiveButton(getString(R.string.update_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if (versionBean.getPath().contains("http")) {
						startDownloadAPK(versionBean.getPath());
					} else {
						startDownloadAPK("http://" + userInfo.getUserIp() + ":"
								+ userInfo.getUserPort() + "/" + versionBean.getPath());
					}
				} else {
					Toast.makeText(MainActivity.this, R.string.sd_card_noavalilable, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		indicationBuilder.setNegativeButton(getString(R.string.update_later), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		indicationBuilder.show();
	}
	
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edt_username:
			// The focused field's row gets the white border and loses it again when focus leaves.
			if (hasFocus) {
				rlParentLayoutNickName.setBackgroundResource(R.drawable.shape_white_solid_transperancy);
			} else {
				rlParentLayoutNickName.setBackgroundResource(R.drawable.shape_gray_solid);
			}
			break;
		case R.id.edt_psw:
			if (hasFocus) {
				rlPsw.setBackgroundResource(R.drawable.shape_white_solid_transperancy);
			} else {
				rlPsw.setBackgroundResource(R.drawable.shape_gray_solid);
			}
			break;
		default:
			break;
		}
	}
	
	
	public void checkPermissions() {
        String External_storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String No_External_Storage = Manifest.permission.READ_EXTERNAL_STORAGE;
        String[] permissions = new String[] {
                External_storage,No_External_Storage
        };
        List<String> mPermissionList = new ArrayList<>();
        // Holds only the permissions not yet granted, but if any is missing the request below asks
        // for both.
        mPermissionList.clear();//清空没有通过的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // Request code 1 ties the answer to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                // Shows one toast for each permission that was denied.
                if (grantResults[i]!=PackageManager.PERMISSION_GRANTED) {
                    ToastManager.showLongToast("授权失败 "+permissions[i]);        //授权失败
                }
            }
        }
    }
    /**
     * Request code for the storage permission request; an instance field, so its value is set
     * before any method can use it.
     */
    final int PERMISSION_REQ_CODE = 1;
    
    
	@Override
	public void  onPointerCaptureChanged (boolean hasCapture) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 shows the toast and sets exitTime; a press at t=11500 is
			// 1500 ms later, which is within 2000 ms, so the activity finishes.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Set before finish so that the following onPause destroys cldauth instead of
				// handing it on.
				registerFlag = true;
				finish();
				return true;
			}
		}
		return false;
	}
}
