/*
 * Hosts the app's home page in a WebView and connects it to native features: the page calls the
 * methods exposed under the JavaScript name "Getuuid" to read ids, scan codes, log in, pay, ping
 * hosts and open URLs. Messages from the shared Cldauth connection arrive on the handler. The
 * handler switches the page between its error and loaded states, and launches RemoteCanvasActivity
 * or RemoteInputActivity depending on whether a TV uuid (tvUUID) is held. Scan results come back
 * through onActivityResult, which stores tvUUID or machine and verification codes and pushes
 * values into the page by loading javascript: URLs. onResume registers the handler and connects,
 * while onPause drops every pending handler message and runnable, so the uuid polling restarts on
 * resume only if the login dialog is still showing.
 */
package com.pelviza.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelviza.Interface.WebViewLoadInterface;
import com.pelviza.Interface.WebViewResetBtnInterface;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.manager.LocalActivityMgr;
import com.pelviza.manager.ToastManager;
import com.pelviza.maxviewer.Utils;
import com.pelviza.ping.PingNet;
import com.pelviza.ping.PingNetEntity;
import com.pelviza.utils.NetworkUtils;
import com.pelviza.utils.ALiPayUtils;
import com.pelviza.utils.CLDUtil;
import com.pelviza.utils.MD5Util;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.NotchInScreenUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.VersionsUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;
import com.pelviza.vegarena.wxapi.WXEntryActivity;
import com.pelviza.websocket.ConnectParseBean;
import com.pelviza.websocket.TVSendMsgBean;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * onCreate hands this activity to ScanActivity, RemoteInputActivity and RemoteCanvasActivity
 * through the two interfaces, so they can reload the home page (updateLoad) or reset the page's
 * button (resetBtn).
 */
public class WebViewHomeActivity extends Activity implements WebViewLoadInterface, WebViewResetBtnInterface {


    /**
     * Result codes that ScanActivity returns under REQ_SCAN_QRCODE; each selects a different
     * branch in onActivityResult.
     */
    public static final int RESP_From_scan = 14;
    public static final int back_by_scan_wiondows = 15;
    public static final int back_by_scan_share = 16;
    public static final int RESP_SCAN_CHANNEL_NUMBER = 17;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private static final int REQ_SCAN_QRCODE = 11;
    private static final int REQ_REMOTE_CANVAS = 12;
    private static final int REQ_REMOTE_INPUT = 13;
    /**
     * Scan result whose extras carry "tvUUID", which pairs this phone with a TV.
     */
    public static final int RESP_SCAN_QRCODE = 111;
    private String TAG = "WebViewHomeActivity";
    private Cldauth cldauth;
    private boolean firstConnect = true;
    /**
     * Cleared when message 107 arrives, whatever the outcome.
     */
    private boolean vmOpening = false;
    /**
     * Becomes false when message 107 reports arg1 == 0, and true when arg1 is nonzero and arg2 is
     * 2.
     */
    private boolean vmOpenFailed = true;
    private boolean stopFlag = false;
    /**
     * Set on the double-back exit just before finish().
     */
    private boolean registerFlag = false;
    /**
     * Incremented on every onResume and reset to 0 by message 100. Message 101 reloads the home
     * page only at 0 or 1, that is, on the first resume or after an error, and not after returning
     * from a child activity (2 or more).
     */
    private int seePage = 0;
    private boolean loadError = true;
    /**
     * True until the first page reaches 100% progress; if that first page is LOGIN_URL, showing it
     * waits one second for message 10101.
     */
    private boolean waitShow = true;
    private DBSQLManager dbsqlManager;
    private UserInfoData userInfo;
    private String from;
    private String channelNumber;
    private String wxState;
    /**
     * Filled by sendMachineCode from a decoded share code and written into the connect parameter
     * by message 117.
     */
    private String machineCode = "", verificationCode = "";
    /**
     * Taken from the clipboard by getClipboardData, and emptied by setPasteCode once they have
     * been passed to the page.
     */
    private String copyMachineCode = "", copyVerificationCode = "";
    /**
     * Shown while wxLogin waits for the Cldauth uuid; it cannot be cancelled by the user.
     */
    private ProgressDialog progressDialog;

    //UI系列
    private WebView webView, rechargeWebview;
    private LinearLayout rechargeLayout;
    private TextView closeRecharge;
    private TextView tvTip;
    private RelativeLayout ivBg;
    /**
     * Empty or null means no TV is paired. The connect messages open RemoteCanvasActivity in that
     * case, and RemoteInputActivity plus TV messaging otherwise.
     */
    private String tvUUID;
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread; JavaScript bridge methods post here before touching views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An error with arg2 == 0 hides the page and shows the background with the socket
                // error text; any error resets seePage so the next 101 reloads the home page.
                case 100:
                    Log.e(TAG, "recv CLD_AUTH_MSG_ERR " + msg.arg2);
                    if (msg.arg2 == 0) {
                        tvTip.setText(R.string.socket_error);
                        tvTip.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        ivBg.setVisibility(View.VISIBLE);
                    }
                    seePage = 0;
                    break;
                case 101:
                    Log.e(TAG, "注册成功 " + seePage);
                    // Example: after onCreate and the first onResume, seePage is 1, so
                    // registration success loads HOME_URL; after returning from
                    // RemoteCanvasActivity it is 2, and the page is left as it is.
                    if (seePage == 0 || 1 == seePage) {
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(constants.HOME_URL);
                    }
                    break;
                case 107:
                    if (msg.arg1 == 0) {
                        vmOpenFailed = false;
                    } else if (msg.arg2 == 2) {
                        tvTip.setText(R.string.no_vm);
                        vmOpenFailed = true;
                    }
                    vmOpening = false;
                    break;
                case 105:
                    Log.e(TAG, "recv CLD_AUTH_MSG_VM_CONNECT_RESP");
                    Log.e(TAG, " 连接虚拟桌面 tvUUID = " + tvUUID);
                    if (msg.arg1 == 0) {
                        Bundle data = msg.getData();
                        // With no TV the desktop opens full screen; with a TV, "stepOne" is first
                        // sent to that TV and the input activity receives tvUUID.
                        if (StringUtils.isEmpty(tvUUID)) {
                            Intent i = new Intent(WebViewHomeActivity.this, RemoteCanvasActivity.class);
                            i.putExtras(data);
                            i.putExtra("ShareConnect", false);
                            startActivityForResult(i, REQ_REMOTE_CANVAS);
                            overridePendingTransition(0, 0);
                        } else {
                            cldauth.sendMsgToTV(tvUUID, "stepOne");
                            Intent i = new Intent(WebViewHomeActivity.this, RemoteInputActivity.class);
                            i.putExtra("tvUUID", tvUUID);
                            i.putExtras(data);
                            startActivityForResult(i, REQ_REMOTE_INPUT);
                            overridePendingTransition(0, 0);
                        }
                    }
                    break;
                case 117:
                    if (msg.arg1 == 0) {
                        Bundle data = msg.getData();
                        // Overwrites the codes in the received ConnectParseBean with the ones
                        // stored by sendMachineCode before forwarding it to RemoteInputActivity.
                        ConnectParseBean parameter = (ConnectParseBean) data.getSerializable("parameter");
                        parameter.machineCode = machineCode;
                        parameter.verificationCode = verificationCode;
                        data.putSerializable("parameter", parameter);
                        Intent i = new Intent(WebViewHomeActivity.this, RemoteInputActivity.class);
                        i.putExtras(data);
                        i.putExtra("tvUUID", tvUUID);
                        i.putExtra("Share", "true");
                        startActivityForResult(i, REQ_REMOTE_INPUT);
                        overridePendingTransition(0, 0);
                        // The intent already holds tvUUID, so clearing it here on the phone index
                        // page affects only later connections.
                        if (webView.getUrl().equals(constants.phone_index_url)) {
                            tvUUID = "";
                        }
                    } else {
                        ToastManager.showLongToast(msg.getData().getString("message"));
                    }
                    break;
                case 1102100:
                    if (msg.arg1 == 0) {
                        TVSendMsgBean tvSendMsgBean = (TVSendMsgBean) msg.getData().getSerializable("parameter");
                        Log.e(TAG, "电视端发来的消息: " + tvSendMsgBean.message + "地址=" + webView.getUrl());
                        // Heartbeat from the TV: "phoneLiving" is sent back only for "Living?"
                        // while the page is not the phone index page.
                        if ("Living?".equals(tvSendMsgBean.message) && !webView.getUrl().equals(constants.phone_index_url)) {
                            cldauth.sendMsgToTV(tvUUID, "phoneLiving");
                        } else {
                            Log.e(TAG, "不回复心跳、、、 ");
                        }
                    }
                    break;
                case 115:
                    Log.e("applog", "showShortToast -- " + getString(R.string.outline));
                    if (msg.arg1 == 0) {
                        ToastManager.showLongToast(getString(R.string.outline));
                    }
                    break;
                case 116:
                    // 协作连接
                    Log.e(TAG, "协作");
                    if (msg.arg1 == 0) {
                        Bundle data = msg.getData();
                        // Same choice as message 105, but marked as a shared connection
                        // ("ShareConnect" true, or "type" = "concert").
                        if (StringUtils.isEmpty(tvUUID)) {
                            Intent i = new Intent(WebViewHomeActivity.this, RemoteCanvasActivity.class);
                            i.putExtras(data);
                            i.putExtra("ShareConnect", true);
                            startActivityForResult(i, REQ_REMOTE_CANVAS);
                            overridePendingTransition(0, 0);
                        } else {
                            Intent i = new Intent(WebViewHomeActivity.this, RemoteInputActivity.class);
                            i.putExtras(data);
                            i.putExtra("tvUUID", tvUUID);
                            i.putExtra("type", "concert");
                            startActivityForResult(i, REQ_REMOTE_INPUT);
                            overridePendingTransition(0, 0);
                        }
                    }
                    break;
                case 124:
                    // Posted by openUrl in "in" mode; the URL is shown in the recharge overlay
                    // instead of the main page.
                    String pasteMessage = (String) msg.obj;
                    rechargeLayout.setVisibility(View.VISIBLE);
                    rechargeWebview.loadUrl(pasteMessage);
                    break;
                case 10101:
                    // Posted one second after the first LOGIN_URL load completes, revealing the
                    // page and hiding the background and tip.
                    Log.e(TAG, "handleMessage: 延迟一秒");
                    webView.setVisibility(View.VISIBLE);
                    ivBg.setVisibility(View.GONE);
                    tvTip.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always counts as a first press.
     */
    private long exitTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate " + hashCode());
        Log.e("applog", "Android version " + android.os.Build.VERSION.RELEASE);
        Log.e("applog", "App version " + VersionsUtils.getVersions(this));
        Log.e("applog", "渠道 " + StringUtils.getChannel(this));
        Log.e("applog", "( 64 byte )");
        Log.e("applog", "60dp = " + StringUtils.dip2px(this, 60));
        super.onCreate(savedInstanceState);

        // On Android P and later, content is laid out into the display cutout's short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        //1.沉浸式状态栏(4.4-5.0): 在setContentView前做以下设置：
        Window window = getWindow();
        // Draws the layout under a transparent status bar; this must happen before setContentView.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

//2.修改状态栏颜色：
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_web_view_home);

        initView();

        // onResume checks this for null before registering and connecting.
        cldauth = CldauthHolder.CldauthGet();

        LocalActivityMgr.getInstance().pushActivity(this);

        if (Utils.isVR(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Registers this activity with the child activities through static setters, so they can
        // call updateLoad or resetBtn.
        ScanActivity.setInterFace(this);
        RemoteInputActivity.resetWebViewBtn(this);
        RemoteCanvasActivity.resetWebViewBtn(this);
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume " + hashCode());
        super.onResume();

        // The handler is registered before connect, so the connection's replies reach this
        // activity on every resume.
        if (cldauth != null) {
            cldauth.activityRegister(handler);
            cldauth.connect("auth.host.example", "443");
        }
        // onPause 清掉了等待 uuid 的轮询,登录对话框还在时重新开始
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.post(checkUUidRunnable);
        }
        seePage++;
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause " + hashCode());
        super.onPause();
        // Also removes checkUUidRunnable, wxLoginRunnable and any delayed 10101, so nothing posted
        // runs while the activity is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy " + hashCode());
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers the activity with LocalActivityMgr again each time it comes back from the
        // stopped state.
        LocalActivityMgr.getInstance().pushActivity(this);
    }

    @Override
    public void finish() {
        super.finish();
        Log.e(TAG, "finish: ");
    }

    /**
     * 获取剪切板内容
     */
    public void getClipboardData() {
        // Posting to the decor view runs the clipboard read on the main thread after the view's
        // queued work.
        getWindow().getDecorView().post(new Runnable() {//获取帧布局
            @Override
            public void run() {//等待UI绘制完成
                String paste = StringUtils.paste();
                if(StringUtils.isEmpty(paste)){
                    return;
                }
                // Exactly four colons give five fields, and fields 1 and 3 are kept. Example:
                // "a:M1:b:V2:c" yields machine code "M1" and verification code "V2".
                if (4 == StringUtils.countChar(paste, ':')) {
                    String[] value = paste.split(":");
                    copyMachineCode = value[1];
                    copyVerificationCode = value[3];
                    setPasteCode();
                }
            }
        });
    }

    public void setPasteCode() {
        // Acts only while the page is CONCERT_URL; otherwise the copied codes stay stored, and
        // onProgressChanged calls this again once CONCERT_URL finishes loading. Clearing the codes
        // afterwards makes the paste apply once.
        if (!StringUtils.isEmpty(webView.getUrl()) && webView.getUrl().equals(constants.CONCERT_URL)) {
            //直接完成紧接着将验证码和机器码进行对应输入，而不要有其它操作
            ToastManager.showLongToast(getString(R.string.paste_success));
            Log.e(TAG, "setPasteCode: " + copyMachineCode + " -- " + copyVerificationCode);
            webView.loadUrl("javascript:setCode('" + jsEscape(copyMachineCode) + "','" + jsEscape(copyVerificationCode) + "')");
            copyMachineCode = "";
            copyVerificationCode = "";
        }
    }

    // 转义后再拼入 javascript: 单引号字符串
    private static String jsEscape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // An open recharge overlay is wiped and closed first, and the back press is consumed.
            if (rechargeLayout.getVisibility() == View.VISIBLE) {
                rechargeWebview.clearCache(true);
                rechargeWebview.clearHistory();
                rechargeWebview.clearFormData();
                rechargeWebview.clearView();
                rechargeLayout.setVisibility(View.GONE);
                return true;
            } else {
                // Example: with exitTime 10000, a press at 11500 gives 1500 ≤ 2000 and exits with
                // result 33; a press at 13000 gives 3000, shows the toast again and restarts the
                // window.
                long l = System.currentTimeMillis() - exitTime;
                if (l > 2000) {
                    Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                    return false;
                } else {
                    setResult(33);
                    registerFlag = true;
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    public void initView() {
        // Loads the stored user from the database and publishes it through MyApplication before
        // the views are set up.
        dbsqlManager = DBSQLManager.getDBManager(this);
        userInfo = dbsqlManager.query();

        MyApplication.getInstance().setUserInfo(userInfo);

        LocalActivityMgr.getInstance().pushActivity(this);
        webView = findViewById(R.id.web_home);
        rechargeWebview = findViewById(R.id.web_home_recharge);
        rechargeLayout = findViewById(R.id.rl_recharge);
        closeRecharge = findViewById(R.id.tv_close_recharge);

        tvTip = findViewById(R.id.tv_tip);
        ivBg = findViewById(R.id.iv_bg_home);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The first completed load of LOGIN_URL is revealed one second later by message
                // 10101; every other completed load is shown at once. waitShow is cleared either
                // way.
                if (newProgress == 100) {
                    if (waitShow && webView.getUrl().equals(constants.LOGIN_URL)) {
                        handler.sendEmptyMessageDelayed(10101, 1000);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        ivBg.setVisibility(View.GONE);
                        tvTip.setText("");
                    }
                    waitShow = false;
                    // Applies codes left pending by getClipboardData once the concert page has
                    // loaded.
                    if (!StringUtils.isEmpty(copyMachineCode) && webView.getUrl().equals(constants.CONCERT_URL)) {
                        setPasteCode();
                    }
                    Log.e(TAG, webView.getUrl());
                }
            }


        });
        WebSettings mWebSetting = webView.getSettings();
        //设置网页文字缩放百分比
        mWebSetting.setTextZoom(100);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //js交互
        mWebSetting.setJavaScriptEnabled(true);
        //视图宽度自适应
        mWebSetting.setUseWideViewPort(true);
        //不使用缓存
        mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持DOM存储
        mWebSetting.setDomStorageEnabled(true);
        webView.setBackgroundColor(getResources().getColor(R.color.color_trans));
        webView.setBackgroundResource(R.drawable.error_webview);
        // Exposes this activity's @JavascriptInterface methods to the page as the Getuuid object.
        webView.addJavascriptInterface(this, "Getuuid");
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocus();
        mWebSetting.setDatabaseEnabled(true);
        // Both WebViews use this same database directory under the app cache.
        String dir = this.getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache";
        mWebSetting.setDatabasePath(dir);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // 加载页面错误时调用
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i(TAG, "onReceivedError: 加载错图");
                // Set on any resource load error.
                loadError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, " onPageFinished~~~  " + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any certificate error cancels the load.
                handler.cancel();
            }
        });

        Log.e(TAG, "initView:  h5 url = " + constants.HOME_URL);


        // The recharge WebView gets the same settings as the main one, but no JavaScript bridge
        // and a different background; it lives inside rechargeLayout.
        WebSettings webSettings = rechargeWebview.getSettings();
        //设置网页文字缩放百分比
        webSettings.setTextZoom(100);
        rechargeWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //js交互
        webSettings.setJavaScriptEnabled(true);
        //视图宽度自适应
        webSettings.setUseWideViewPort(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持DOM存储
        webSettings.setDomStorageEnabled(true);
        rechargeWebview.setBackgroundColor(getResources().getColor(R.color.color_trans));
        rechargeWebview.setBackgroundResource(R.drawable.bg_write);
        rechargeWebview.clearCache(true);
        rechargeWebview.clearHistory();
        rechargeWebview.requestFocus();
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(dir);

        closeRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as the back key: cache, history and form data are cleared before
                // the overlay is hidden.
                rechargeWebview.clearCache(true);
                rechargeWebview.clearHistory();
                rechargeWebview.clearFormData();
                rechargeWebview.clearView();
                rechargeLayout.setVisibility(View.GONE);
            }
        });
    }

    @JavascriptInterface
    public String uuid() {
        Log.e(TAG, "" + "JavascriptInterface :" + cldauth.getUuid());
        return cldauth.getUuid();
    }

    @JavascriptInterface
    public String TVuuid() {
        Log.e(TAG, "" + "JavascriptInterface TVuuid:" + tvUUID);
        return tvUUID;
    }

    @JavascriptInterface
    public void releaseTVuuid() {
        Log.i(TAG, "释放UUID ");
        if (!StringUtils.isEmpty(tvUUID)) {
            cldauth.sendMsgToTV(tvUUID, "Logout");
        }
        tvUUID = "";
    }

    @JavascriptInterface
    public void getPing(String ip, String port) {
        new GetPing(ip, port).start();
    }

    @JavascriptInterface
    public void getPing(String ip) {
        new GetPingLocal(ip).start();
    }

    @JavascriptInterface//使得变量、方法允许js进行访问
    public void wxLogin(String state) {
        Log.e(TAG, "wxLogin: 云认证唤起微信登录");
        this.wxState = state;
        if (!StringUtils.isEmpty(cldauth.getUuid())) {
            WXEntryActivity.wxLogin(wxState);
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } else {
            // 桥接方法不在主线程,对话框和轮询交给主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createProgressDialog();
                    handler.post(checkUUidRunnable);
                }
            });
        }
    }

    @JavascriptInterface
    public void wxPay(String data) {
        Log.e(TAG, "wxLogin: 云认证唤起微信支付 " + data);
        WXEntryActivity.wxPay(data);
    }

    @JavascriptInterface
    public void aliPay(String data) {
        Log.e(TAG, "wxLogin: 云认证唤起支付宝支付 " + data);
        ALiPayUtils.payV2(data, this);
    }

    @JavascriptInterface
    public void startScan() {//使得变量、方法允许js进行访问
        Log.e(TAG, "即将扫描二维码 ");
        Intent toScan = new Intent(this, ScanActivity.class);
        startActivityForResult(toScan, REQ_SCAN_QRCODE);
    }

    @JavascriptInterface
    public boolean hasNotch() {

        boolean notchScreen = NotchInScreenUtils.hasNotchInScreen(this);
        Log.e(TAG, "hasNotch  是否刘海 = " + notchScreen);
        return notchScreen;
    }

    @JavascriptInterface
    public void openUrl(String url, String mode) {
        Log.d(TAG, "openUrl: mode = " + mode + ",url = " + url);
        if ("in".equals(mode)) {
            Message m = Message.obtain();
            m.what = 124;
            m.obj = url;
            handler.sendMessage(m);
        } else if ("out".equals(mode)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

    }

    @JavascriptInterface
    public String getAndroidId() {
        String androidID = android.provider.Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e(TAG, "onClick: androidId= " + androidID);
        String md5Id = MD5Util.md5(androidID);
        Log.e(TAG, "onClick:  md5 androidId= " + md5Id);
        return md5Id;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: requestCode " + requestCode);
        Log.e(TAG, "onActivityResult: resultCode " + resultCode);
        switch (requestCode) {
            case REQ_SCAN_QRCODE:
                switch (resultCode) {
                    case RESP_SCAN_QRCODE://扫码获取
                        // After storing tvUUID and passing it to the page, sends "Devices:<device
                        // name>:<own uuid>" to the TV. When checkBlueToolsPermission has to
                        // request permission, onRequestPermissionsResult sends a second Devices
                        // message.
                        tvUUID = data.getStringExtra("tvUUID");
                        Log.e(TAG, "tvUUID " + tvUUID);
                        webView.loadUrl("javascript:setTVUuid('" + jsEscape(tvUUID) + "')");
                        cldauth.sendMsgToTV(tvUUID, "Devices:" + checkBlueToolsPermission() + ":" + cldauth.getUuid());
                        break;
                    case RESP_From_scan:
                        Log.e(TAG, "onActivityResult: 扫码界面返回");
                        webView.loadUrl(constants.HOME_URL);
                        break;
                    case back_by_scan_wiondows:
                        Log.e(TAG, "onActivityResult: 手柄界面返回~~");
                        webView.loadUrl(constants.HOME_URL);
                        break;
                    case back_by_scan_share:
                        // An album code ("shareConnectNew", used as is) takes priority over a
                        // camera code ("shareConnect", decrypted first). If both are empty,
                        // sendMachineCode receives "" and shows the expired toast.
                        String cameraShare = data.getStringExtra("shareConnect");
                        String cameraMsg = "";
                        if (!StringUtils.isEmpty(cameraShare)) {
                            Log.e(TAG, "onActivityResult: 分享码 " + cameraShare);
                            cameraMsg = getMachineInfo(cameraShare);
                        }
                        String albumShare = data.getStringExtra("shareConnectNew");
                        String albumMsg = "";
                        if (!StringUtils.isEmpty(albumShare)) {
                            albumMsg = albumShare;
                        }
                        sendMachineCode(StringUtils.isEmpty(albumMsg) ? cameraMsg : albumMsg);
                        break;
                    case RESP_SCAN_CHANNEL_NUMBER:
                        // Passes the scanned channel number to the page's setChannel.
                        channelNumber = data.getStringExtra("channelNumber");
                        Log.i(TAG, "channelNumber " + channelNumber);
                        webView.loadUrl("javascript:setChannel('" + jsEscape(channelNumber) + "')");
                        break;
                }
                break;
            case REQ_REMOTE_CANVAS:
                // Returning from the remote desktop always shows the offline toast.
                Log.e(TAG, "onActivityResult: 从桌面返回");
                ToastManager.showLongToast(getString(R.string.outline));
                break;
            case REQ_REMOTE_INPUT:
                break;
        }
    }

    private String getMachineInfo(String msg) {
        //去掉前10个字符后 AES 解密，得到 机器码;验证码;tvuuid
        String encrypt = msg.substring(10);
        Log.e(TAG, "sendMachineCode: 截取后" + encrypt);
        String decrypted = "";
        String key = "REPLACE_WITH_KEY";
        try {
            decrypted = CLDUtil.AESDecrypt(encrypt, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "sendMachineCode: 解密后 " + decrypted);
        return decrypted;
    }

    public void sendMachineCode(String decrypted) {
        // Expects "machine;verification;tvuuid", and values[2] needs at least three fields.
        // Example: "M1;V1;T1" stores M1 and V1, sends them through cldauth.sendInput and sets
        // tvUUID to T1; message 117 later copies M1 and V1 into the connect parameter.
        if (!StringUtils.isEmpty(decrypted)) {

            String[] values = decrypted.split(";");
            String uuid = values[2];//TVuuid 待通知桌面电视端 当前电视状态
            // When a TV is already paired, a code whose uuid gives a different
            // StringUtils.firstEight result is rejected and nothing is stored. Without a pairing,
            // the home page reloads first.
            if (!StringUtils.isEmpty(tvUUID)) {
                if (!StringUtils.firstEight(tvUUID).equals(StringUtils.firstEight(uuid))) {
                    ToastManager.showLongToast(getString(R.string.qr_no_use));
                    return;
                }
            } else {
                webView.loadUrl(constants.HOME_URL);
            }
            machineCode = values[0];
            verificationCode = values[1];
            cldauth.sendInput(machineCode, verificationCode);
            tvUUID = values[2];
        } else {
            ToastManager.showLongToast("验证码已过期~");
        }
    }

    private String checkBlueToolsPermission() {
        // Below API 30 the device name is returned directly. From API 30, a missing
        // BLUETOOTH_CONNECT permission is requested with code 1106 and the manufacturer (or "-")
        // is returned for now.
        if (Build.VERSION.SDK_INT < 30) {
            return StringUtils.deviceName();
        } else {
            int res = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT);
            if (res != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "checkBlueToolsPermission: need open bluetooth");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                        1106);
                Log.e(TAG, "checkBlueToolsPermission: " + res);
                String MANUFACTURER = Build.MANUFACTURER;
                return StringUtils.isEmpty(MANUFACTURER) ? "-" : MANUFACTURER;
            } else {
                return StringUtils.deviceName();
            }
        }
    }

    /**
     * Not cancellable by the user; the uuid branch of wxLogin is what dismisses it.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getString(R.string.tip));
        progressDialog.setMessage(getString(R.string.wx_login));
        progressDialog.show();

    }

    /**
     * Re-posts itself every 1000 ms until Cldauth has a uuid, then schedules wxLoginRunnable 2000
     * ms later; onPause removes it, and onResume restarts it while the dialog is showing.
     */
    private Runnable checkUUidRunnable = new Runnable() {
        @Override
        public void run() {
            if (StringUtils.isEmpty(cldauth.getUuid())) {
                Log.e(TAG, "未注册成功，未取到uuid");
                handler.postDelayed(checkUUidRunnable, 1000);
            } else {
                handler.postDelayed(wxLoginRunnable, 2000);
            }
        }
    };

    /**
     * Runs on the handler's main thread and re-enters wxLogin with the state the page passed
     * earlier.
     */
    private Runnable wxLoginRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "3秒已到，执行微信登录");
            wxLogin(wxState);
        }
    };

    @Override
    public void updateLoad() {
        webView.loadUrl(constants.HOME_URL);
    }

    @Override
    public void resetBtn() {
        Log.e(TAG, "调用 resetBtn() ");
        webView.loadUrl("javascript:resetBtn()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Devices message with the full device name is sent whether the permission was granted
        // or refused; the outcome is only logged.
        if (requestCode == 1106) {
            cldauth.sendMsgToTV(tvUUID, "Devices:" + StringUtils.deviceName() + ":" + cldauth.getUuid());
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult: " + getString(R.string.obtain_bluetooth_permission));
            } else {
                Log.e(TAG, "onRequestPermissionsResult: " + getString(R.string.refulse_blue_tools));
            }
        }
    }

    /**
     * One thread per call. ms stays "" if checkIP throws, and the result is posted to the handler
     * because the WebView must be used on the main thread.
     */
    class GetPing extends Thread {
        String ip;
        String port;
        String ms = "";

        GetPing(String ip, String port) {
            this.ip = ip;
            this.port = port;
        }

        @Override
        public void run() {
            super.run();
            try {
                ms = new NetworkUtils().checkIP(ip, port);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl("javascript:setPing('" + ip + "','" + ms + "')");

                }
            });

        }

    }

    /**
     * Runs PingNet.ping on a pool thread, and future.get blocks this thread until it returns. Any
     * failure, including a null result, leaves pingTime as "", and the page still receives
     * setPing.
     */
    class GetPingLocal extends Thread {
        String ip;
        String pingTime = "";

        GetPingLocal(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            super.run();
            ExecutorService service = Executors.newCachedThreadPool();
            Future<Object> future = service.submit(new Callable<Object>() {
                // 重写 call 方法
                @Override
                public Object call() throws Exception {
                    return PingNet.ping(new PingNetEntity(ip, 1, 5, new StringBuffer())).getPingTime();// 返回ping的平均时间
                }
            });
            try {
                pingTime = future.get().toString();
            } catch (Exception e) {
                Log.e(TAG, "getPing: 测速异常 ip = " + ip);
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl("javascript:setPing('" + ip + "','" + pingTime + "')");
                }
            });
        }
    }
}
