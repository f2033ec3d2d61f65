/*
 * Starts WeChat login and payment and receives WeChat's answers. wxLogin and wxPay first check
 * that WeChat is installed, then send a SendAuth or PayReq through MyApplication.sApi. WeChat then
 * reopens this activity, whose intent goes to handleIntent, which calls back onReq or onResp. A
 * successful login response hands its code to the shared Cldauth. The static helpers and the
 * activity all use MyApplication.sApi, so it must hold an API instance (initWeiXin builds one)
 * before any of them runs.
 */
package com.pelviza.vegarena.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.manager.ToastManager;
import com.pelviza.utils.MyApplication;
import com.pelviza.vegarena.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录与支付: WeChat hands its answers to this activity; a login code goes on to the auth service.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * The app id this app is registered under at WeChat.
     */
    public static final String APP_ID = "wx0000000000000000";

    /**
     * Builds the API for APP_ID with signature checking on (the third argument) and registers the
     * app with WeChat; the caller keeps the returned instance.
     */
    public static IWXAPI initWeiXin(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * Guard shared by wxLogin and wxPay: when WeChat is missing it shows a long toast and returns
     * false, and the caller then sends nothing.
     */
    private static boolean wxInstalled() {
        if (MyApplication.sApi.isWXAppInstalled()) {
            return true;
        }
        ToastManager.showLongToast(R.string.not_install_wechat);
        return false;
    }

    public static void wxLogin(String state) {
        if (!wxInstalled()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        MyApplication.sApi.sendReq(req);
    }

    /**
     * data is the order the H5 page got from the server, with WeChat's pay keys.
     */
    public static void wxPay(String data) {
        if (!wxInstalled()) {
            return;
        }
        try {
            // appid may be absent and then falls back to APP_ID; every other key is required,
            // since getString throws JSONException on a missing key, which is only logged, so no
            // pay request is sent.
            JSONObject json = new JSONObject(data);
            PayReq req = new PayReq();
            req.appId = json.optString("appid", APP_ID);
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            MyApplication.sApi.sendReq(req);
        } catch (JSONException e) {
            Log.e(TAG, "wxPay: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads WeChat's extras from the intent and calls onReq or onResp on this
        // activity.
        MyApplication.sApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest one when this instance
        // is reused.
        setIntent(intent);
        MyApplication.sApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp: " + resp.getType() + " " + resp.errCode);
        // Only a successful login forwards its code; pay responses and failed or cancelled logins
        // are only logged, and the activity finishes in every case.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            CldauthHolder.CldauthGet().sendWxCode(((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
