/*
 * Builds JSON-RPC 2.0 request strings and parses list responses for the desktop session. Each
 * request method fills a WebsocketSendMsgBean with an id, a method name and a parameter object,
 * then turns it into text with StringUtils.toJson. Each request kind carries its own fixed id,
 * except deskReport, which uses the current time. The two response parsers read the "result" array
 * from an org.json JSONObject, reparse it with Gson and bind each element to a bean, returning
 * null on any failure. No state is kept between calls apart from the log tag.
 */
package com.pelviza.cldauth;

import android.os.Build;
import android.util.Log;

import com.pelviza.bean.DeskReportBean;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.websocket.GetParams;
import com.pelviza.websocket.InputBean;
import com.pelviza.websocket.LogUploadParams;
import com.pelviza.websocket.OpenDeskParam;
import com.pelviza.websocket.SortLableNameBean;
import com.pelviza.websocket.TVSendMsgBean;
import com.pelviza.websocket.WebsocketDeskListResult;
import com.pelviza.websocket.WebsocketRegisterParam;
import com.pelviza.websocket.WebsocketSendMsgBean;
import com.pelviza.websocket.WxCodeParam;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 概述：JSON-RPC 请求的构造与响应解析
 */
public class CldauthProtocol {
    private static String TAG = "Cldauth";

    // 注册请求
    public static String register(String ip, String version) {
        // getUserInfo() is dereferenced directly here and again below, so the user info must be
        // loaded before register is called or it throws.
        Log.i(TAG, "send Register uuid " + MyApplication.getInstance().getUserInfo().getUuid());
        Log.i(TAG, "android.os.Build.VERSION.RELEASE "  + android.os.Build.VERSION.RELEASE);

        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("100200"); // 注册信息
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("client.register");
        WebsocketRegisterParam registerParam = new WebsocketRegisterParam();
        registerParam.setLabel("VEGArenaM");
        // The mac field is filled with the stored user uuid, not a hardware address.
        registerParam.setMac(MyApplication.getInstance().getUserInfo().getUuid()); // mac id
        registerParam.setIp(ip); // ip
        registerParam.setOs(Build.MODEL);   // 名字
        registerParam.setPlatform("android"); // 平台
        registerParam.setArch(System.getProperty("os.arch")); // 操作系统的架构
        registerParam.setEdition(android.os.Build.VERSION.RELEASE); // 操作系统版本
        registerParam.setVersion(version); // 云桌面版本信息
        // Label, platform and location are fixed values, so they are the same on every device.
        registerParam.setLocation("0,0"); // 地理位置
        sendMsg.setParams(registerParam);

        return StringUtils.toJson(sendMsg);
    }

    // 登陆请求
    public static String login(String username, String password) {
        // Only the call is logged, so the username and password do not reach the log from this
        // method.
        Log.i(TAG, "send Login");

        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("100300");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("user.login");
        GetParams param = new GetParams();
        param.username = username;
        param.password = password;
        sendMsg.setParams(param);

        return StringUtils.toJson(sendMsg);
    }

    // 注销请求
    public static String logout() {
        Log.i(TAG, "send Logout");
        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("100500");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("user.logout");
        return StringUtils.toJson(sendMsg);
    }

    // 云桌面请求
    public static String vmListRequest(String userId, String mType) {
        Log.e(TAG, "send vmList " + mType);

        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("100400");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("desktop.list");
        GetParams param = new GetParams();
        param.userId = userId;
        // A null mType leaves feature untouched; any non-null value, even an empty string, is
        // copied in.
        if (mType != null) {
            param.feature = mType;
        }
        sendMsg.setParams(param);

        return StringUtils.toJson(sendMsg);
    }

    // 云桌面响应
    public static ArrayList<WebsocketDeskListResult> vmListResponse(JSONObject response) {
        // Any exception, such as a missing "result" key or a non-array value, is printed and turns
        // into null, so callers must handle null apart from an empty list; an empty "result" array
        // gives an empty list.
        try {
            ArrayList<WebsocketDeskListResult> vmList = new ArrayList<WebsocketDeskListResult>();

            JSONArray result = response.getJSONArray("result");
            JsonParser parser = new JsonParser();
            // The org.json array is written back to text and reparsed with Gson so each element
            // can be bound to the bean class.
            JsonArray mJsonArray = parser.parse(result.toString()).getAsJsonArray();
            Gson gson = new Gson();
            // A JSON null element becomes a null entry in the list rather than being skipped.
            for (JsonElement element : mJsonArray) {
                WebsocketDeskListResult vm = gson.fromJson(element,
                        WebsocketDeskListResult.class);
                vmList.add(vm);
            }
            return vmList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取应用列表
    public static String appListRequest() {
        Log.e(TAG, "send appList");

        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("103200");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("app.list");
        OpenDeskParam param = new OpenDeskParam();
        // uuid is set to null, so the request names no desktop.
        param.uuid = null;
        sendMsg.setParams(param);

        return StringUtils.toJson(sendMsg);
    }

    // 获取应用列表响应
    public static ArrayList<SortLableNameBean> appListResponse(JSONObject response) {
        // Same parsing path as vmListResponse: null on any failure, an empty list for an empty
        // array, one bean per element.
        try {
            ArrayList<SortLableNameBean> appList = new ArrayList<SortLableNameBean>();

            JSONArray result = response.getJSONArray("result");
            JsonParser parser = new JsonParser();
            JsonArray mJsonArray = parser.parse(result.toString()).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement element : mJsonArray) {
                SortLableNameBean appInfo = gson.fromJson(element,
                        SortLableNameBean.class);
                appList.add(appInfo);
            }
            return appList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // 云桌面的连接、断开、开启、关闭、重启请求
    public static String vmFunction(int mult, String uuid) {
        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        // Example: vmFunction(3, u) yields id "100700", method "desktop.stop" and params holding
        // uuid u.
        switch (mult) {
            case 0:// 连接桌面
                Log.i(TAG, "send vmConnect " + uuid);
                sendMsg.setId("100900");
                sendMsg.setMethod("desktop.connect");
                break;
            case 1:// 断开连接
                Log.i(TAG, "send vmDisconnect " + uuid);
                sendMsg.setId("101000");
                sendMsg.setMethod("desktop.disconnect");
                break;
            case 2:// 开启
                Log.i(TAG, "send vmOpen " + uuid);
                sendMsg.setId("100600");
                sendMsg.setMethod("desktop.start");
                break;
            case 3:// 关闭
                Log.i(TAG, "send vmClose " + uuid);
                sendMsg.setId("100700");
                sendMsg.setMethod("desktop.stop");
                break;
            case 4:// 重启
                Log.i(TAG, "send vmReboot " + uuid);
                sendMsg.setId("100800");
                sendMsg.setMethod("desktop.reboot");
                break;
            case 5:// 强制关机
                Log.i(TAG, "send vmCloseRorce " + uuid);
                sendMsg.setId("1101300");
                sendMsg.setMethod("desktop.hardStop");
                break;
            case 6:// 强制重启
                Log.i(TAG, "send vmRebootRorce " + uuid);
                sendMsg.setId("1101400");
                sendMsg.setMethod("desktop.hardReboot");
                break;

            // A mult outside 0 to 6 leaves id and method unset, yet the message is still built
            // below and returned with only jsonrpc and the uuid filled.
            default:
                break;
        }
        // jsonrpc and params are set after the switch, so every branch, the default included,
        // shares them.
        sendMsg.setJsonrpc("2.0");
        OpenDeskParam param = new OpenDeskParam();
        param.uuid = uuid;
        sendMsg.setParams(param);

        return StringUtils.toJson(sendMsg);
    }

    // 云桌面已连接通知
    public static String deskTopConnected(String uuid) {
        Log.i(TAG, "deskTopConnected");
        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("103700");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("desktop.connected");
        // Carries uuid in GetParams, whereas vmFunction carries it in OpenDeskParam.
        GetParams param = new GetParams();
        param.uuid = uuid;
        sendMsg.setParams(param);

        return StringUtils.toJson(sendMsg);
    }

    // 微信授权码请求
    public static String wxCode(String code) {
        Log.i(TAG, "wxCode");
        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("1101800");
        sendMsg.setJsonrpc("2.0");
        // The method is an empty string, so besides jsonrpc the request carries only the id and
        // the code.
        sendMsg.setMethod("");
        WxCodeParam params = new WxCodeParam();
        params.code = code;
        sendMsg.setParams(params);

        return StringUtils.toJson(sendMsg);
    }

    // 日志上传
    public static String getUploadBean(String fileName) {
        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("1101900");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("client.log");
        LogUploadParams param = new LogUploadParams();
        // The sent name is the given prefix joined directly to whatever StringUtils.getFileName
        // returns at call time, with no separator added.
        param.file = fileName + StringUtils.getFileName();
        sendMsg.setParams(param);

        return StringUtils.toJson(sendMsg);
    }

    // 向电视发送消息
    public static String sendMsgToTV(String targetId, String message) {
        // Only the call is logged, not the target or the message.
        Log.i(TAG, "sendMsgToTV");

        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("1102000");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("client.message");
        TVSendMsgBean params = new TVSendMsgBean();
        params.targetId = targetId;
        params.message = message;
        sendMsg.setParams(params);

        return StringUtils.toJson(sendMsg);
    }

    // 输入机器码和验证码
    public static String input(String machineCode, String verificationCode) {
        // The machine code is logged, the verification code is not.
        Log.i(TAG, "send input " + "机器码=" + machineCode);

        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("1102300");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("desktop.input");
        InputBean params = new InputBean();
        params.machineCode = machineCode;
        params.verificationCode = verificationCode;
        sendMsg.setParams(params);

        return StringUtils.toJson(sendMsg);
    }

    // 更新验证码
    public static String updateVersification(String uuid) {
        Log.i(TAG, "send " + "更新验证码" + " uuid=" + uuid);

        WebsocketSendMsgBean sendMsg = new WebsocketSendMsgBean();
        sendMsg.setId("1102400");
        sendMsg.setJsonrpc("2.0");
        sendMsg.setMethod("desktop.verification");
        GetParams param = new GetParams();
        // Sends uuid through GetParams, as deskTopConnected does.
        param.uuid = uuid;
        sendMsg.setParams(param);

        return StringUtils.toJson(sendMsg);
    }

    // 终端上报
    public static String deskReport(DeskReportBean deskReportBean) {
        Log.i(TAG, "终端上报消息 ");
        WebsocketSendMsgBean mESendMsgBean = new WebsocketSendMsgBean();
        // Unlike every other request here, the id is the current time in milliseconds as text, so
        // two reports built in the same millisecond share an id.
        mESendMsgBean.setId(System.currentTimeMillis() + "");
        mESendMsgBean.setJsonrpc("2.0");
        mESendMsgBean.setMethod("client.report");
        // The caller's bean is used as params itself, and its fields are serialized as they stand.
        mESendMsgBean.setParams(deskReportBean);
        return StringUtils.toJson(mESendMsgBean);
    }
}
