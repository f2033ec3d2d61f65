/*
 * Keeps one WebSocket session to an authentication server and turns app calls into protocol
 * strings and server frames into Android Messages. The session moves through four states:
 * disconnected, connecting, connected (registered) and logged on. Public methods read the state
 * and either send a string built by CldauthProtocol or post a failure Message at once to the
 * registered activity Handler. Incoming text frames are decrypted, parsed as JSON and routed by
 * "method" (server-initiated notices) or by "id" (replies to earlier requests); each handler fills
 * what, arg1, arg2 and a Bundle. Connection attempts run on a private HandlerThread and are
 * retried 5 seconds after each failure until destory() is called.
 */
package com.pelviza.cldauth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelviza.bean.DeskReportBean;
import com.pelviza.manager.LogCatManager;
import com.pelviza.maxviewer.MaxviewerUpdate;
import com.pelviza.utils.CLDUtil;
import com.pelviza.utils.FileSavePathUtil;
import com.pelviza.utils.FileUtil;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.ZipUtils;
import com.pelviza.websocket.ConnectParseBean;
import com.pelviza.websocket.RegisterResultBean;
import com.pelviza.websocket.SSLSocketFactoryCompat;
import com.pelviza.websocket.SortLableNameBean;
import com.pelviza.websocket.TVRechargeBean;
import com.pelviza.websocket.TVSendMsgBean;
import com.pelviza.websocket.TimeIncreaseBean;
import com.pelviza.websocket.UpdateApkBean;
import com.pelviza.websocket.WebsocketDeskListResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

/**
 * The same instance is the app-facing API and the listener passed to newWebSocket, so every socket
 * callback (open, text, failure) lands in the methods below and shares this object's fields.
 */
public class Cldauth extends WebSocketListener implements Serializable {
    private static String TAG = "Cldauth";

    /**
     * Placed in Message.arg1 of every reply; on FAILURE, arg2 carries one of the ERR_ codes below.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    /**
     * Used as arg2 of failure replies; the generic MSG_ERR reply is the exception, putting
     * ERR_NOT_CONNECTED in arg1 and ERR_NETWORK in arg2.
     */
    public static final int ERR_NETWORK = 0;//网络错误
    public static final int ERR_NOT_CONNECTED = 1;//未连接
    public static final int ERR_SERVER = 2;//服务器错误
    public static final int ERR_INTERNAL = 3;//内部错误

    /**
     * Values of the func argument of vmFunction. When offline, each maps to a reply code 105
     * higher: VM_CONNECT 0 gives MSG_VM_CONNECT_RESP 105, and VM_REBOOT_FORCE 6 gives 111.
     */
    public static final int VM_CONNECT = 0;
    public static final int VM_DISCONNECT = 1;
    public static final int VM_OPEN = 2;
    public static final int VM_CLOSE = 3;
    public static final int VM_REBOOT = 4;
    public static final int VM_CLOSE_FORCE = 5;
    public static final int VM_REBOOT_FORCE = 6;

    /**
     * Message.what codes posted to the activity Handler as replies; the receiver switches on them,
     * so the values must stay distinct.
     */
    public static final int MSG_ERR = 100;//通用错误应答
    public static final int MSG_CONNECT_RESP = 101;
    public static final int MSG_LOGIN_RESP = 102;
    public static final int MSG_VM_LIST_REFRESH_RESP = 103;
    public static final int MSG_APP_LIST_REFRESH_RESP = 104;
    public static final int MSG_VM_CONNECT_RESP = 105;
    public static final int MSG_VM_DISCONNECT_RESP = 106;
    public static final int MSG_VM_OPEN_RESP = 107;
    public static final int MSG_VM_CLOSE_RESP = 108;
    public static final int MSG_VM_REBOOT_RESP = 109;
    public static final int MSG_VM_CLOSE_FORCE_RESP = 110;
    public static final int MSG_VM_REBOOT_FORCE_RESP = 111;
    public static final int MSG_VM_RECORD_RESP = 112;

    public static final int MSG_VM_DESK_CONNECTED = 113;

    /**
     * what codes for notices the server pushes without a request, such as desk list changes and
     * forced logout.
     */
    public static final int MSG_VM_LIST_UPDATE_REQ = 201;
    public static final int MSG_VM_FORCE_LOGOUT_REQ = 202;
    public static final int MSG_APP_UPDATE_REQ = 203;
    public static final int MSG_PWD_UPDATE_REQ = 204;
    public static final int MSG_DISCONNECTED = 205;

    /**
     * These share the same what namespace as the codes above and as the literal 1102100 and
     * 1102200 used in cldAuthReqProc, so a new code must not collide with any of them.
     */
    public static final int MSG_VM_UPDATE_VERSIFICATION = 118; //客户端接收服务器验证码更新成功应答
    public static final int MSG_SCAN_SHARE_PIC = 117; //接收输入方式设备应答broadcast
    public static final int INCREASE_TIME = 114;
    public static final int MSG_VM_DOWN_LINE = 115;
    public static final int MSG_VM_RECONNECT = 116;

    public static final int MSG_GUIDE_FRAGMENT_FINISH = 119;

    //扫码
    public static final int MSG_SCAN_FRAGMENT_BACK = 120;
    public static final int MSG_SCAN_FRAGMENT_CLOSE = 121;
    public static final int MSG_SCAN_TV_LOGIN_QR = 122;
    public static final int MSG_SCAN_Share_QR = 123;
    public static final int MSG_Webview_rechange = 124;
    public static final int MSG_report_fps = 125;
    public static final int MSG_show_daly = 126;
    public static final int MSG_hide_right_rockerView = 127;
    public static final int MSG_hide_left_rockerView = 128;



    /**
     * Ordered by progress, so connect() can test state > CLD_AUTH_STATE_CONNECTING to mean
     * connected or logged on.
     */
    private static final int CLD_AUTH_STATE_DISCONNECT = 0;
    private static final int CLD_AUTH_STATE_CONNECTING = 1;
    private static final int CLD_AUTH_STATE_CONNECTED = 2;
    private static final int CLD_AUTH_STATE_LOGON = 3;

    /**
     * Static, so it is shared by every instance; desktop.connect sets it to 0 and
     * desktop.reconnect sets it to 2.
     */
    public static int connectType;
    /**
     * Static remaining time: replaced by the remainTime of a connect or reconnect notice, then
     * raised by each time.increase duration.
     */
    public static long remainTime;

    /**
     * Set once by destory() and never cleared; ConnectRun and onFailure check it so no new
     * connection is scheduled afterwards.
     */
    private boolean destory = false;
    private Context context = null;

    private String ip;
    private String port;
    private String user;
    private String password;
    /**
     * loginUuid and token come from a successful login reply and are cleared at the start of every
     * connection attempt, so an old session's values never survive a reconnect.
     */
    private String loginUuid;
    private String token;
    private String localIp;
    public MaxviewerUpdate update;
    private UpdateApkBean updateApkBean;

    /**
     * Filled from a successful register reply and cleared on any socket failure; connect() hands
     * it back when already connected to the same endpoint, and getUuid() reads it.
     */
    public RegisterResultBean registerParameter;

    /**
     * May be null between activityUnregister and activityRegister; every post below checks it, so
     * replies arriving then are dropped.
     */
    private Handler activityHandler;
    private HandlerThread cldauthThread;
    /**
     * Runs ConnectRun on cldauthThread, so connection setup never runs on the caller's thread;
     * delayed retries are queued here too.
     */
    private Handler threadHandler;
    /**
     * Last desk list from the server, with the feature string it was requested with; the desktop.*
     * notices edit this list in place.
     */
    private ArrayList<WebsocketDeskListResult> vmList;
    private String vmListFeature;
    private OkHttpClient mOkHttpClient;
    private WebSocket mWebSocket;
    /**
     * Read and written only through the synchronized cldauthStateGet and cldauthStateSet, because
     * socket callbacks, the handler thread and callers all touch it.
     */
    private int cldauthState;

    /**
     * One connection attempt; posted by connect() and, after a failure, again with a 5 second
     * delay. It does nothing if a socket object already exists, so only one attempt is open at a
     * time.
     */
    private Runnable ConnectRun = new Runnable() {
        @Override
        public void run() {
            if (destory) {
                Log.e(TAG, "cldauth destory");
                return;
            }

            // connect() and onFailure set mWebSocket to null before posting this, so a non-null
            // value means an attempt is already running.
            if (mWebSocket != null) {
                Log.e(TAG, "ConnectRun mWebSocket is not null");
                return;
            }

            // Session data from any earlier connection is dropped here, so vmListGet must fetch
            // again and login must run again.
            loginUuid = null;
            token = null;
            vmList = null;
            vmListFeature = null;
            // Only ip goes into the URL, so the host string may carry its own port; the port field
            // is used only to detect an endpoint change in connect().
            String address = "wss://" + ip + "/api/client";
            Log.i(TAG, "cldauth " + Cldauth.this.hashCode() + " connect address :" + address);
            // Set before newWebSocket so that a failure during the call can move the state back to
            // DISCONNECT, which the check after the call detects.
            cldauthStateSet(CLD_AUTH_STATE_CONNECTING);

            // Evicting pooled connections makes each attempt open a fresh connection instead of
            // reusing one from the failed session.
            mOkHttpClient.connectionPool().evictAll();
            // The device model is sent as the Sec-WebSocket-Protocol header value of the
            // handshake.
            Request request = new Request.Builder().url(address).header("Sec-WebSocket-Protocol", Build.MODEL).build();
            Log.i(TAG, "newWebSocket start ");
            // Passing this object makes onOpen, onMessage and onFailure below receive the events
            // of this socket.
            mWebSocket = mOkHttpClient.newWebSocket(request, Cldauth.this);
            Log.i(TAG, "newWebSocket end mWebSocket " + mWebSocket.hashCode());

            // Connection already failed while it was being created: retry later
            if (cldauthStateGet() == CLD_AUTH_STATE_DISCONNECT) {
                // onFailure may run before the assignment above, see mWebSocket still null and
                // reset the state; clearing the field here lets the next ConnectRun pass its null
                // check.
                mWebSocket = null;
                threadHandler.postDelayed(ConnectRun, 5000);
            }
        }
    };

    /**
     * Sets up the HTTP client, starts the worker thread and creates the updater; no connection is
     * made until connect() is called.
     */
    public Cldauth(Context c) {
        Log.i(TAG, "creat " + this.hashCode());
        context = c;
        cldauthState = CLD_AUTH_STATE_DISCONNECT;
        localIp = null;

        // 20 second limits for connect, read and write; the 20 second ping keeps the socket alive,
        // and a missed pong surfaces as onFailure.
        mOkHttpClient = new OkHttpClient.Builder()
                //设置读取超时时间
                .readTimeout(20, TimeUnit.SECONDS)
                //设置写的超时时间
                .writeTimeout(20, TimeUnit.SECONDS)
                //设置连接超时时间
                .connectTimeout(20, TimeUnit.SECONDS)
                //websocket ping 间隔
                .pingInterval(20, TimeUnit.SECONDS)
                .build();

        // The thread is started before its Looper is taken, because getLooper blocks until the
        // thread has a Looper ready.
        cldauthThread = new HandlerThread("cldauthThread");
        cldauthThread.start();
        threadHandler = new Handler(cldauthThread.getLooper());

        update = new MaxviewerUpdate(c);
    }

    /**
     * Only logs, which helps track whether old instances are released.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.i(TAG, "finalize " + this.hashCode());
        super.finalize();
    }

    /**
     * Order matters: the flag is set first so onFailure will not post a retry, then queued retries
     * are removed, then the updater is stopped and the socket closed with normal code 1000. The
     * state and mWebSocket fields are left as they are.
     */
    public void destory() {
        Log.i(TAG, "destory " + this.hashCode());
        destory = true;
        threadHandler.removeCallbacksAndMessages(null);
        update.destory();
        if (mWebSocket != null) {
            Log.i(TAG, "destory " + "websocket close");
            mWebSocket.close(1000, "正常断开");
        }
    }

    /**
     * Replies are posted only to the Handler registered last; a new call replaces the old one.
     */
    public void activityRegister(Handler handler) {
        Log.e(TAG, "activityRegister " + this.hashCode());
        activityHandler = handler;
    }

    public void activityUnregister() {
        Log.e(TAG, "activityUnregister " + this.hashCode());
        activityHandler = null;
    }

    /**
     * Returns the address that onOpen sends in the register request; it starts as null in the
     * constructor.
     */
    public String localIp() {
        return localIp;
    }

    /**
     * Starts or keeps a connection to s_ip/s_port. Success comes back later as MSG_CONNECT_RESP
     * once the server answers register, or at once when already connected to the same endpoint.
     */
    public void connect(String s_ip, String s_port) {

        int state = cldauthStateGet();

        Log.i(TAG, "connect state " + state + " ip :" +
                s_ip + " port :" + s_port);

        // An empty ip or port is treated as a network loss: the activity gets MSG_ERR and any open
        // socket is closed. For example, connect("", "443") while logged on closes the socket and
        // leaves the state DISCONNECT.
        if ((StringUtils.isEmpty(s_ip)) || (StringUtils.isEmpty(s_port))) {
            Message m = Message.obtain();
            m.what = MSG_ERR;
            m.arg1 = ERR_NOT_CONNECTED;
            m.arg2 = ERR_NETWORK;
            if (activityHandler != null) {
                activityHandler.sendMessage(m);
            }
            // Only a connected or logged-on session is closed here; a socket that is still
            // connecting is left alone.
            if (state > CLD_AUTH_STATE_CONNECTING && mWebSocket != null) {
                mWebSocket.close(1000, "正常断开");
                mWebSocket = null;
            }
            cldauthStateSet(CLD_AUTH_STATE_DISCONNECT);
            return;
        }

        switch (state) {
            // The endpoint is stored before posting so ConnectRun builds the URL from the new ip.
            case CLD_AUTH_STATE_DISCONNECT:
                ip = s_ip;
                port = s_port;
                threadHandler.post(ConnectRun);
                break;
            case CLD_AUTH_STATE_CONNECTING:
                //连接中不允许重复连接
                if (!s_ip.equals(ip) || !s_port.equals(port)) {
                    // Only a different endpoint aborts the running attempt; the same endpoint lets
                    // it finish.
                    mWebSocket.close(1000, "正常断开");
                    mWebSocket = null;
                    ip = s_ip;
                    port = s_port;
                    threadHandler.post(ConnectRun);
                }
                break;
            case CLD_AUTH_STATE_CONNECTED:
            default: //已连接或登录状态
                // A different endpoint closes the current session and starts over. The state stays
                // as it is until ConnectRun sets CONNECTING, and onFailure for the closed socket
                // is ignored because it no longer equals mWebSocket.
                if ((!s_ip.equals(ip)) || (!s_port.equals(port))) {//重连
                    mWebSocket.close(1000, "正常断开");
                    mWebSocket = null;
                    ip = s_ip;
                    port = s_port;
                    threadHandler.post(ConnectRun);
                } else {
                    // The same endpoint while connected gets an immediate success carrying the
                    // register result already received, without a server round trip.
                    Message m = Message.obtain();
                    m.what = MSG_CONNECT_RESP;
                    m.arg1 = SUCCESS;

                    Bundle b = new Bundle();
                    b.putSerializable("parameter", registerParameter);
                    m.setData(b);

                    if (activityHandler != null) {
                        activityHandler.sendMessage(m);
                    }
                }
                break;
        }
    }

    /**
     * Sends credentials once registered. The reply arrives as id 100300 in cldAuthRespProc, which
     * sets the logged-on state and stores uuid and token.
     */
    public void login(String s_user, String s_password) {

        int state = cldauthStateGet();

        Log.i(TAG, "login state " + state + " user :" + s_user);

        switch (state) {
            case CLD_AUTH_STATE_DISCONNECT:
            // Before register finishes, login fails at once with ERR_NOT_CONNECTED.
            case CLD_AUTH_STATE_CONNECTING: {
                Message m = Message.obtain();
                m.what = MSG_LOGIN_RESP;
                m.arg1 = FAILURE;
                m.arg2 = ERR_NOT_CONNECTED;
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            }
            break;
            case CLD_AUTH_STATE_CONNECTED:
                // Credentials are stored before sending so a later call can tell whether they
                // changed.
                user = s_user;
                password = s_password;

                mWebSocket.send(CldauthProtocol.login(s_user, s_password));
                break;
            // Already logged on: changed credentials log in again, while the same ones get an
            // immediate SUCCESS without contacting the server.
            default: //已经登录
                Log.i(TAG, "last user :" + user);

                //登录失败或者重复登录
                if ((!s_user.equals(user)) || (!s_password.equals(password))) {//不重复登录
                    // The state drops back to CONNECTED before resending, so it reaches LOGON
                    // again only if the server accepts the new credentials.
                    cldauthStateSet(CLD_AUTH_STATE_CONNECTED);
                    user = s_user;
                    password = s_password;
                    mWebSocket.send(CldauthProtocol.login(s_user, s_password));
                } else {
                    Message m = Message.obtain();
                    m.what = MSG_LOGIN_RESP;
                    m.arg1 = SUCCESS;
                    if (activityHandler != null) {
                        activityHandler.sendMessage(m);
                    }
                }
                break;
        }
    }

    /**
     * Returns the desk list for a feature, using the cached list when possible. flag true always
     * asks the server; otherwise the cache is used when it exists and was fetched for the same
     * feature or for a null feature.
     */
    public void vmListGet(String feature, boolean flag) {

        int state = cldauthStateGet();

        Log.i(TAG, "vmListRefresh state " + state + " req feature " + feature + " cur feature " + vmListFeature);

        switch (state) {
            case CLD_AUTH_STATE_LOGON:
                if (flag) {
                    vmListFeature = feature;
                    mWebSocket.send(CldauthProtocol.vmListRequest(loginUuid, feature));
                } else {
                    // Example: the cache holds the list for "a". A call with ("a", false) posts
                    // the cached list at once, while ("b", false) stores "b" and sends a new
                    // request whose reply, id 100400, replaces the cache.
                    if (vmList == null) {
                        vmListFeature = feature;
                        mWebSocket.send(CldauthProtocol.vmListRequest(loginUuid, feature));
                    } else {
                        if ((vmListFeature == null) || (vmListFeature.equals(feature))) {
                            Message m = Message.obtain();
                            m.what = MSG_VM_LIST_REFRESH_RESP;
                            m.arg1 = SUCCESS;
                            Bundle b = new Bundle();
                            b.putSerializable("vmList", vmList);
                            m.setData(b);
                            if (activityHandler != null) {
                                activityHandler.sendMessage(m);
                            }
                        } else {
                            vmListFeature = feature;
                            mWebSocket.send(CldauthProtocol.vmListRequest(loginUuid, feature));
                        }
                    }
                }
                break;
            // Without a completed login there is no loginUuid to send, so the request fails at
            // once with ERR_INTERNAL.
            default: { //未登录
                Message m = Message.obtain();
                m.what = MSG_VM_LIST_REFRESH_RESP;
                m.arg1 = FAILURE;
                m.arg2 = ERR_INTERNAL;
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            }
            break;
        }
    }

    /**
     * Asks for the app list; the reply, id 103200, is posted as MSG_APP_LIST_REFRESH_RESP and is
     * not cached here.
     */
    public void appListGet() {
        int state = cldauthStateGet();
        Log.i(TAG, "vmListRefresh state " + state);
        switch (state) {
            case CLD_AUTH_STATE_LOGON:
                mWebSocket.send(CldauthProtocol.appListRequest());
                break;
            default: { //未登录
                Message m = Message.obtain();
                m.what = MSG_APP_LIST_REFRESH_RESP;
                m.arg1 = FAILURE;
                m.arg2 = ERR_INTERNAL;
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            }
            break;
        }
    }

    /**
     * Sends a desktop action for deskUuid. Unlike the list requests, it is allowed once
     * registered, even before login.
     */
    public void vmFunction(int func, String deskUuid) {
        int state = cldauthStateGet();

        Log.i(TAG, "vmFunction state " + state);

        switch (state) {
            case CLD_AUTH_STATE_CONNECTED:
            case CLD_AUTH_STATE_LOGON:
                Log.i(TAG, "vmFunction func " + func);
                mWebSocket.send(CldauthProtocol.vmFunction(func, deskUuid));
                break;

            default: { //未连接 或者未登录
                Message m = Message.obtain();
                // Chooses the reply code from func so the caller sees a failure under the same
                // what it waits for; a func outside 0..6 leaves what at 0.
                switch (func) {
                    case VM_CONNECT:
                        m.what = MSG_VM_CONNECT_RESP;
                        break;
                    case VM_DISCONNECT:
                        m.what = MSG_VM_DISCONNECT_RESP;
                        break;
                    case VM_OPEN:
                        m.what = MSG_VM_OPEN_RESP;
                        break;
                    case VM_CLOSE:
                        m.what = MSG_VM_CLOSE_RESP;
                        break;
                    case VM_REBOOT:
                        m.what = MSG_VM_REBOOT_RESP;
                        break;
                    case VM_CLOSE_FORCE:
                        m.what = MSG_VM_CLOSE_FORCE_RESP;
                        break;
                    case VM_REBOOT_FORCE:
                        m.what = MSG_VM_REBOOT_FORCE_RESP;
                        break;
                }
                // FAILURE with ERR_INTERNAL marks a local refusal, which the receiver can tell
                // from ERR_SERVER failures filled by errorMsgSet.
                m.arg1 = FAILURE;
                m.arg2 = ERR_INTERNAL;
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                } else {
                    Log.e(TAG, "vmFunction handler is null ");
                }
            }
            break;
        }
    }

    /**
     * This and the three helpers below send in any state as long as a socket object exists; with
     * no socket, the request is dropped without any reply.
     */
    public void sendWxCode(String code) {
        if (mWebSocket != null) {
            mWebSocket.send(CldauthProtocol.wxCode(code));
        }
    }

    public void sendMsgToTV(String uuid,String message){
        if (mWebSocket != null) {
            mWebSocket.send(CldauthProtocol.sendMsgToTV(uuid,message));
        }
    }

    public void sendInput(String deskUuid, String ulActionType) {
        if (mWebSocket != null) {
            mWebSocket.send(CldauthProtocol.input(deskUuid, ulActionType));
        }
    }

    public void updateVerification(String oldVerification) {
        if (mWebSocket != null) {
            mWebSocket.send(CldauthProtocol.updateVersification(oldVerification));
        }
    }

    /**
     * Packs the five strings into a DeskReportBean; f goes through the setter setFa, the others
     * into public fields, and the result is sent the same way as deskReportInfo.
     */
    public void reportFPSInfo(String b, String f, String l, String s, String m) {
        DeskReportBean bean = new DeskReportBean();
        bean.setFa(f);
        bean.b = b;
        bean.l = l;
        bean.m = m;
        bean.s = s;

        Log.e(TAG, "reportFPSInfo: bean.f = " + bean.getFa() + " , b= " + bean.b);

        if (mWebSocket != null) {
            mWebSocket.send(CldauthProtocol.deskReport(bean));
        }
    }

    public void deskReportInfo(DeskReportBean deskReportBean) {
        if (mWebSocket != null) {
            mWebSocket.send(CldauthProtocol.deskReport(deskReportBean));
        }
    }

    /**
     * Tells the server that the desktop session for vM_uuid is up; the server's answer comes back
     * as id 103700 and is posted as MSG_VM_DESK_CONNECTED.
     */
    public void connectSuccessTT(String vM_uuid) {
        int state = cldauthStateGet();
        Log.i(TAG, "uuid :" + vM_uuid);
        switch (state) {
            case CLD_AUTH_STATE_CONNECTED:
            case CLD_AUTH_STATE_LOGON:
                mWebSocket.send(CldauthProtocol.deskTopConnected(vM_uuid));
                break;
            default: { //未登录
                Message m = Message.obtain();
                m.what = MSG_VM_DESK_CONNECTED;
                m.arg1 = FAILURE;
                m.arg2 = ERR_INTERNAL;
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            }
            break;
        }
    }

    /**
     * Null until a login succeeds, and cleared again on each new connection attempt.
     */
    public String tokenGet() {
        return token;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.e(TAG, "onOpen webSocket " + webSocket.hashCode());
        Log.e(TAG, "response " + response.toString());
        String register = CldauthProtocol.register(localIp, StringUtils.getVerName(context));
        webSocket.send(register);
        cldauthStateSet(CLD_AUTH_STATE_CONNECTED);
    }

    /**
     * Installs an SSL socket factory built on the platform's default X509 trust manager; any setup
     * error is rethrown unchecked.
     */
    private synchronized static OkHttpClient.Builder setOkHttpSsl(OkHttpClient.Builder clientBuilder) {
        try {
            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // With a null KeyStore the factory uses the system trust store; the first trust
            // manager it returns is cast to X509TrustManager and given to both the factory and the
            // builder.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            clientBuilder.sslSocketFactory(new SSLSocketFactoryCompat(trustManager), trustManager);
            return clientBuilder;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Handles replies by id. Each branch builds one Message and marks it SUCCESS with parsed data,
     * or lets errorMsgSet fill it when an "error" member is present. A JSON or parse exception is
     * caught and logged, and then no Message is posted.
     */
    private void cldAuthRespProc(String id, JSONObject json) {
        Message m;
        try {
            // A successful register stores the result for getUuid and for connect() replies, and
            // starts uploading any saved crash logs.
            if (id.equals("100200")) {
                Log.i(TAG, "recv result Register");
                m = Message.obtain();
                m.what = MSG_CONNECT_RESP;
                if (json.has("error")) {
                    Log.i(TAG, " Register error");
                    errorMsgSet(json, m);
                } else {
                    Log.i(TAG, " Register SUCCESS");
                    m.arg1 = SUCCESS;
                    JSONObject result = json.getJSONObject("result");
                    registerParameter = new Gson().fromJson(result.toString(), RegisterResultBean.class);
                    Bundle b = new Bundle();
                    b.putSerializable("parameter", registerParameter);
                    m.setData(b);

                    uploadError();
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("100300")) {
                Log.i(TAG, "recv result Login");
                m = Message.obtain();
                m.what = MSG_LOGIN_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    // The state moves to LOGON before uuid and token are read; loginUuid is what
                    // vmListGet sends with every desk list request.
                    cldauthStateSet(CLD_AUTH_STATE_LOGON);
                    JSONObject result = json.getJSONObject("result");
                    loginUuid = result.getString("uuid");
                    token = result.getString("token");
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("100400")) {
                Log.i(TAG, "recv result DeskList");
                m = Message.obtain();
                m.what = MSG_VM_LIST_REFRESH_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    // The parsed list becomes the cache used by vmListGet and edited by the
                    // desktop.update, add and remove notices.
                    vmList = CldauthProtocol.vmListResponse(json);
                    Bundle b = new Bundle();
                    b.putSerializable("vmList", vmList);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("103200")) {
                Log.i(TAG, "recv result DeskList");
                m = Message.obtain();
                m.what = MSG_APP_LIST_REFRESH_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    // The app list is only forwarded in the Bundle under "appList"; unlike the
                    // desk list, it is not kept.
                    ArrayList<SortLableNameBean> list = CldauthProtocol.appListResponse(json);
                    Bundle b = new Bundle();
                    b.putSerializable("appList", list);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("100900")) {
                Log.i(TAG, "recv result vmConnect");
                m = Message.obtain();
                m.what = MSG_VM_CONNECT_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    JSONObject result = json.getJSONObject("result");
                    // The whole result object becomes a ConnectParseBean and is passed under
                    // "parameter".
                    ConnectParseBean connectParameter = new Gson().fromJson(result.toString(), ConnectParseBean.class);
                    Bundle b = new Bundle();
                    b.putSerializable("parameter", connectParameter);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("100600")) {
                // The open, close, reboot and the two forced replies that follow share one shape:
                // the result is forwarded as a plain string under "result".
                Log.i(TAG, "recv result vmOpen");
                m = Message.obtain();
                m.what = MSG_VM_OPEN_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("100700")) {
                Log.i(TAG, "recv result vmClose");
                m = Message.obtain();
                m.what = MSG_VM_CLOSE_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("100800")) {
                Log.i(TAG, "recv result vmReboot");
                m = Message.obtain();
                m.what = MSG_VM_REBOOT_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("1101300")) {
                Log.i(TAG, "recv result vmCloseForce");
                m = Message.obtain();
                m.what = MSG_VM_CLOSE_FORCE_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("1101400")) {
                Log.i(TAG, "recv result vmCloseForce");
                m = Message.obtain();
                m.what = MSG_VM_REBOOT_FORCE_RESP;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (id.equals("103700")) {
                Log.i(TAG, " recv  桌面连接成功上报");
                m = Message.obtain();
                m.what = MSG_VM_DESK_CONNECTED;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            } else if ("101000".equals(id)) {
                Log.i(TAG, " recv  下线通知");
                m = Message.obtain();
                m.what = MSG_VM_DOWN_LINE;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            } else if ("1101800".equals(id)) {
                // Acknowledgements of the WeChat code and of TV messages are only logged; no
                // Message is posted for them.
                Log.e(TAG, "cldAuthRespProc: 微信code 上传成功");
            } else if ("1101900".equals(id)) {
                // After the server confirms a log upload, the saved crash log folder and its zip
                // folder are deleted, so the same crash logs are not uploaded after the next
                // register.
                Log.e(TAG, "日志上传成功");
                deleteError();
            } else if ("1102000".equals(id)) {
                Log.e(TAG, "电视消息发送成功~");
            } else if ("1102300".equals(id)) {
                // Reply to sendInput; its result is parsed into a ConnectParseBean and posted as
                // MSG_SCAN_SHARE_PIC.
                Log.i(TAG, "recv result sendInput");
                m = Message.obtain();
                m.what = MSG_SCAN_SHARE_PIC;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    JSONObject result = json.getJSONObject("result");
                    ConnectParseBean connectParameter = new Gson().fromJson(result.toString(), ConnectParseBean.class);
                    Bundle b = new Bundle();
                    b.putSerializable("parameter", connectParameter);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            } else if ("1102400".equals(id)) {
                // Reply to updateVerification, posted as MSG_VM_UPDATE_VERSIFICATION with the
                // result string.
                Log.i(TAG, " recv  验证码更新成功");
                m = Message.obtain();
                m.what = MSG_VM_UPDATE_VERSIFICATION;
                if (json.has("error")) {
                    errorMsgSet(json, m);
                } else {
                    m.arg1 = SUCCESS;
                    String result_s = json.getString("result");
                    Bundle b = new Bundle();
                    b.putString("result", result_s);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            } else {
                // Unknown ids are logged; an empty id never reaches here, because onMessage skips
                // it.
                if (id.length() > 0) {
                    Log.e(TAG, "unsupport id " + id);

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.e(TAG, "onMessage webSocket " + webSocket.hashCode());
        try {
            text = CLDUtil.decrypt(text);

            Log.e(TAG, "recv msg :" + text);
            JSONObject policies = new JSONObject(text);

            // tag holds the method first and is then reused for the id; each value is checked for
            // length before it is dispatched.
            String tag = "";
            if (policies.has("method")) {
                tag = policies.getString("method");
                if (tag.length() > 0) {
                    cldAuthReqProc(tag, policies);
                }
            }
            if (policies.has("id")) {
                tag = policies.getString("id");
                if (!StringUtils.isEmpty(tag)) {
                    if (tag.length() > 0) {
                        cldAuthRespProc(tag, policies);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.e(TAG, "onMessage webSocket " + webSocket.hashCode());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.e(TAG, "onClosing webSocket " + webSocket.hashCode());
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.e(TAG, "onClosed webSocket " + webSocket.hashCode());
    }

    /**
     * Handles notices the server pushes, keyed by method. Most post a Message to the activity;
     * some only update local state. Any exception is caught and logged, and the notice is then
     * dropped.
     */
    private void cldAuthReqProc(String method, JSONObject policies) {
        Message m;
        try {
            JSONObject json;
            // Software upgrade notices are ignored
            if ("software.upgrade".equals(method)) {
                return;
            }
            // Replaces every cached entry whose uuid matches the update and then posts the whole
            // list. If no list was ever fetched, the notice is ignored.
            if (method.equals("desktop.update")) {
                json = policies.getJSONObject("params");
                WebsocketDeskListResult vmUpdate = new Gson().fromJson(json.toString(), WebsocketDeskListResult.class);

                Log.i(TAG, "recv req vmUpdate " + vmUpdate.getUuid());

                if (vmList == null) {
                    Log.i(TAG, "vmList is null");
                    return;
                }

                for (int i = 0; i < vmList.size(); i++) {
                    if (vmList.get(i).getUuid().equals(vmUpdate.getUuid())) {
                        vmList.set(i, vmUpdate);
                    }
                }

                Bundle b = new Bundle();
                b.putSerializable("vmList", vmList);
                m = Message.obtain();
                m.what = MSG_VM_LIST_UPDATE_REQ;
                m.setData(b);
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (method.equals("desktop.add")) {
                json = policies.getJSONObject("params");
                WebsocketDeskListResult vmAdd = new Gson().fromJson(json.toString(), WebsocketDeskListResult.class);

                Log.i(TAG, "recv req vmAdd " + vmAdd.getUuid());

                if (vmList == null) {
                    Log.i(TAG, "vmList is null");
                    return;
                }

                vmList.add(vmAdd);

                Bundle b = new Bundle();
                b.putSerializable("vmList", vmList);
                m = Message.obtain();
                m.what = MSG_VM_LIST_UPDATE_REQ;
                m.setData(b);
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if (method.equals("desktop.remove")) {
                // Drops entries whose uuid matches and posts the remaining list as
                // MSG_VM_LIST_UPDATE_REQ.
                json = policies.getJSONObject("params");
                WebsocketDeskListResult vmRemove = new Gson().fromJson(json.toString(), WebsocketDeskListResult.class);

                Log.i(TAG, "recv req vmRemove " + vmRemove.getUuid());

                if (vmList == null) {
                    Log.i(TAG, "vmList is null");
                    return;
                }

                for (int i = 0; i < vmList.size(); i++) {
                    if (vmList.get(i).getUuid().equals(vmRemove.getUuid())) {
                        vmList.remove(i);
                    }
                }

                Bundle b = new Bundle();
                b.putSerializable("vmList", vmList);
                m = Message.obtain();
                m.what = MSG_VM_LIST_UPDATE_REQ;
                m.setData(b);
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);

                }
            } else if ("user.logout".equals(method)) {
                // The activity is told first, and then a logout request is sent on the current
                // socket.
                Log.e(TAG, "force user logout");
                m = Message.obtain();
                m.what = MSG_VM_FORCE_LOGOUT_REQ;
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
                mWebSocket.send(CldauthProtocol.logout());
            } else if ("desktop.connect".equals(method)) {
                Log.i(TAG, "recv result vmConnect");
                m = Message.obtain();
                m.what = MSG_VM_CONNECT_RESP;
                if (policies.has("error")) {
                    errorMsgSet(policies, m);
                } else {
                    // A direct connect sets connectType to 0. remainTime is replaced only when the
                    // notice carries one; a value that is not a number throws, lands in the outer
                    // catch, and no reply is posted.
                    connectType = 0;
                    m.arg1 = SUCCESS;
                    JSONObject params = policies.getJSONObject("params");
                    ConnectParseBean connectParseBean = new Gson().fromJson(params.toString(), ConnectParseBean.class);
                    //时间不为空的时候给时间赋值给static
                    if (!StringUtils.isEmpty(connectParseBean.remainTime)) {
                        remainTime = Long.parseLong(connectParseBean.remainTime);
                    }
                    Bundle b = new Bundle();
                    b.putSerializable("parameter", connectParseBean);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }

            } else if ("desktop.reconnect".equals(method)) {
                // Same as desktop.connect, except the Message is MSG_VM_RECONNECT and connectType
                // becomes 2.
                m = Message.obtain();
                m.what = MSG_VM_RECONNECT;
                if (policies.has("error")) {
                    errorMsgSet(policies, m);
                } else {
                    m.arg1 = SUCCESS;
                    connectType = 2;
                    JSONObject params = policies.getJSONObject("params");
                    ConnectParseBean connectParseBean = new Gson().fromJson(params.toString(), ConnectParseBean.class);
                    //时间不为空的时候给时间赋值给static
                    if (!StringUtils.isEmpty(connectParseBean.remainTime)) {
                        remainTime = Long.parseLong(connectParseBean.remainTime);
                    }
                    Bundle b = new Bundle();
                    b.putSerializable("parameter", connectParseBean);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            } else if ("time.increase".equals(method)) {
                // Adds the pushed duration to the static remainTime, for example 3600 plus a
                // duration of 600 gives 4200; an empty duration leaves it unchanged.
                Log.i(TAG, "TTimeIncrease 增加时间");
                m = Message.obtain();
                m.what = INCREASE_TIME;
                if (policies.has("error")) {
                    errorMsgSet(policies, m);
                } else {
                    m.arg1 = SUCCESS;
                    JSONObject params = policies.getJSONObject("params");
                    TimeIncreaseBean timeIncrease = new Gson().fromJson(params.toString(), TimeIncreaseBean.class);
                    Log.i(TAG, "remainTime 充值前：  " + remainTime);

                    //时间不为空的时候给时间赋值给static
                    if (!StringUtils.isEmpty(timeIncrease.duration)) {
                        Long timeRemain = Long.parseLong(timeIncrease.duration);
                        remainTime += timeRemain;
                    }
                    Log.i(TAG, "remainTime 充值以后： " + remainTime);
                    Log.i(TAG, "duration " + timeIncrease.duration);
                }
            } else if ("desktop.disconnect".equals(method)) {
                // Posted as MSG_DISCONNECTED with no data; the socket and state are left as they
                // are.
                Log.e(TAG, "desktop.disconnect ");
                m = Message.obtain();
                m.what = MSG_DISCONNECTED;
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                } else {
                    Log.e(TAG, "activityHandler is null");
                }
            } else if ("log.upload".equals(method)) {
                // Uploads the current and the previous logcat folders, each tagged with its own
                // prefix in the descriptor that follows the zip.
                Log.e(TAG, "上传日志~~~");

                updateLog(LogCatManager.PATH_LOGCAT + "/log", "current-");
                updateLog(LogCatManager.PATH_LOGCAT_2 + "/log","Previous-");
            }else if ( "client.message".equals(method)){
                // The literal what 1102100 carries a TVSendMsgBean under "parameter"; receivers
                // must match this number.
                m=Message.obtain();
                m.what=1102100;
                if (policies.has("error")) {
                    errorMsgSet(policies, m);
                } else{
                    m.arg1=SUCCESS;
                    JSONObject params = policies.getJSONObject("params");
                    TVSendMsgBean tvSendMsgBean=new Gson().fromJson(params.toString(),TVSendMsgBean.class);
                    Bundle b = new Bundle();
                    b.putSerializable("parameter", tvSendMsgBean);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            }else if ("recharge.qrcode".equals(method)){
                Log.e(TAG,"进行充值");
                // The literal what 1102200 carries a TVRechargeBean under "parameter".
                m=Message.obtain();
                m.what=1102200;
                if (policies.has("error")) {
                    errorMsgSet(policies, m);
                } else{
                    m.arg1=SUCCESS;
                    JSONObject params = policies.getJSONObject("params");
                    TVRechargeBean tvRechargeBean=new Gson().fromJson(params.toString(),TVRechargeBean.class);
                    Bundle b = new Bundle();
                    b.putSerializable("parameter", tvRechargeBean);
                    m.setData(b);
                }
                if (activityHandler != null) {
                    activityHandler.sendMessage(m);
                }
            }else {
                Log.e(TAG, "unsupport method " + method);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "onFailure webSocket " + webSocket.hashCode());
        Log.e(TAG, "getMessage: " + t.getMessage());
        Log.e(TAG, "getCause: " + t.getCause());
        Log.e(TAG, "toString: " + t.toString());

        if (response != null) {
            Log.e(TAG, "response " + response.toString());
        }
        registerParameter = null;
        webSocket.close(1000, "正常断开");
        Log.e(TAG, "webSocket " + webSocket.hashCode());
        if (mWebSocket != null) {
            Log.e(TAG, "mWebSocket " + mWebSocket.hashCode());
        }
        //原来的连接
        if (webSocket == mWebSocket || mWebSocket == null) {
            Log.e(TAG, "webSocket disconnect ");
            Message m = Message.obtain();
            m.what = MSG_ERR;
            m.arg1 = ERR_NOT_CONNECTED;
            m.arg2 = ERR_NETWORK;
            if (activityHandler != null) {
                activityHandler.sendMessage(m);
            }
            cldauthStateSet(CLD_AUTH_STATE_DISCONNECT);
            mWebSocket = null;

            // The retry goes through ConnectRun on the worker thread 5 seconds later and uses the
            // last ip; destory() stops the retries.
            if (!destory) {
                Log.e(TAG, "reconnect");
                threadHandler.postDelayed(ConnectRun, 5000);
            } else {
                Log.e(TAG, "stop reconnect");
            }
        }
    }

    /**
     * FAILURE and ERR_SERVER are set before parsing, so the Message is marked as failed even when
     * the error object lacks code or message; in that case the Bundle is left unset.
     */
    private void errorMsgSet(JSONObject json, Message m) {
        Log.v(TAG, "errorMsgSet");
        m.arg1 = FAILURE;
        m.arg2 = ERR_SERVER;
        try {
            JSONObject error = json.getJSONObject("error");
            Bundle b = new Bundle();
            b.putString("code", error.getString("code"));
            b.putString("message", error.getString("message"));
            m.setData(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string, not null, before register succeeds or after a socket failure.
     */
    public String getUuid() {
        if (registerParameter != null) {
            return registerParameter.uuid;
        }
        return "";
    }

    /**
     * Synchronized because the state is written from OkHttp callback threads, the worker thread
     * and the caller's thread.
     */
    private synchronized void cldauthStateSet(int state) {
        cldauthState = state;
    }

    private synchronized int cldauthStateGet() {
        return cldauthState;
    }


    /**
     * Zips the folder at path into path + "Zip", then sends the zip as one binary frame followed
     * by a text descriptor tagged with upFlag. For example, the folder .../log gives
     * .../logZip/log.zip.
     */
    private void updateLog(String path, String upFlag) {

        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "log empty 没有日志文件 ");
            return;
        }
        Log.e(TAG, "将上传压缩包");
        Log.e(TAG, "********************************************** 截止打印 ********************************************");
        // The zip file name log.zip is fixed, so each call overwrites the previous output in the
        // same Zip folder.
        ZipUtils.ZipFolder(file.getPath(), file.getPath() + "Zip");
        File logZip = new File(file.getPath() + "Zip/log.zip");
        try {
            if (logZip.exists() && logZip.isFile()) {
                Log.i(TAG, "上传压缩包 - " + logZip.getPath());
                // The binary frame goes first, followed by the descriptor text frame.
                mWebSocket.send(ByteString.of(CLDUtil.File2Bytes(logZip.getPath())));
                mWebSocket.send(CldauthProtocol.getUploadBean(upFlag));
            } else {
                Log.i(TAG, " 不存在压缩包");
            }
        } catch (Exception e) {
            Log.e(TAG, "log upload failed");
        } finally {
            // The zip is deleted whether or not sending succeeded; the source folder is kept until
            // the server acknowledges with id 1101900.
            if (logZip.exists()) {
                logZip.delete();
            }
        }
    }

    /**
     * Runs after each successful register. If the app's save path has an "error" folder, it is
     * uploaded together with the previous logcat folder.
     */
    private void uploadError() {

        String path = FileSavePathUtil.getPath(context);
        if (StringUtils.isEmpty(path)) return;
        File errorFile = new File(path, "error");

        if (errorFile.exists() && errorFile.isDirectory()) {
            Log.e(TAG, "存在 error ,上传崩溃日志");
            updateLog(errorFile.getPath(), "error-");
            updateLog(LogCatManager.PATH_LOGCAT_2 + "/log","Previous-");
        } else {
            Log.e(TAG, "不存在异常日志");
        }
    }

    /**
     * Removes both the "error" folder and the "errorZip" folder, which updateLog created by adding
     * "Zip" to the error folder's path.
     */
    private void deleteError() {

        String path = FileSavePathUtil.getPath(context);
        if (StringUtils.isEmpty(path)) return;

        File errorFile = new File(path, "error");
        if (errorFile.exists()) {
            FileUtil.deleteDirectory(errorFile.getPath());
        }

        File errorZip = new File(path, "errorZip");
        if (errorZip.exists()) {
            FileUtil.deleteDirectory(errorZip.getPath());
        }
    }

}
