/*
 * Keeps one application-wide WebSocket to the server and turns each incoming text frame into a
 * MessageSender event. getInstance must run before webSocketConnect, which hands the static
 * listener to OkHttp and builds the URL from the stored user IP and port. Each text frame is
 * decrypted with CLDUtil and parsed as a JSON-RPC style object, where an error member, then a
 * method member, then the id decide which Gson-decoded bean and which code go out. Opening,
 * closing and failure of the connection are also reported as codes, so callers react only through
 * MessageSender.
 */
package com.pelviza.websocket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelviza.db.UserInfoData;
import com.pelviza.msg.MessageSender;
import com.pelviza.utils.CLDUtil;
import com.pelviza.utils.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientWebSocketListener extends WebSocketListener {

    private static String TAG = "ClientWebSocketListener";
    /**
     * Set by getInstance and read directly by webSocketConnect, so getInstance must have run
     * before a connection is made.
     */
    private static ClientWebSocketListener listener;
    private static OkHttpClient mOkHttpClient;
    public static WebSocket mWebSocket;
    private static String data;

    private Handler mWebSocketHandler = new Handler();

    /**
     * The lock is taken only while no instance exists, and the second check stops two threads that
     * both saw null from each creating one.
     */
    public static ClientWebSocketListener getInstance() {
        if (listener == null) {
            synchronized (ClientWebSocketListener.class) {
                if (listener == null) {
                    listener = new ClientWebSocketListener();
                }
            }
        }
        return listener;
    }

    public void setPostData(String datas) {
        this.data = datas;
    }

    public static void webSocketConnect() {
        mOkHttpClient = new OkHttpClient();
        //定义一个请求对象
        Request request = new Request.Builder()
                .url(getUrl())
                .header("Sec-WebSocket-Protocol", "android")
                .build();

        mWebSocket = mOkHttpClient.newWebSocket(request, listener);
        mOkHttpClient.dispatcher().executorService().shutdown();
    }

    private static String getUrl() {
        UserInfoData userInfo = MyApplication.getInstance().getUserInfo();
        String ip = userInfo.getUserIp();
        String port = userInfo.getUserPort();

        return "ws:" + ip + ":" + port + "/api/client";
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.e(TAG, " 长连接成功  ");
        Log.e(TAG, "onOpen " + response.toString());

        // Code 10000 is sent as soon as the handshake succeeds, before any frame arrives.
        MessageSender.sendMessage("10000");

    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Message message = Message.obtain();
        message.obj = text;
        mWebSocketHandler.sendMessage(message);
        String jsonData;
        try {
            // A frame that fails to decrypt is logged and dropped. parseData catches its own
            // errors, so nothing here is rethrown.
            jsonData = CLDUtil.decrypt(text);
            parseData(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Message message = Message.obtain();
        // Binary frames are only posted to the handler as UTF-8 text and are not decrypted or
        // parsed.
        message.obj = bytes.utf8();
        mWebSocketHandler.sendMessage(message);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.e(TAG, "onClosed");
        // A close and a failure send different codes, 1101200 and 101200, and only the failure
        // carries the throwable's message.
        MessageSender.sendMessage("1101200");

    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        MessageSender.sendMessage("101200", t.getMessage());
        Log.i(TAG, "onFailure: " + t.getMessage());
    }


    /**
     * An error member wins over a method member, and the id is checked only when neither is
     * present. Each handled branch returns or ends the chain, so one frame causes at most one
     * send, and any JSON or Gson exception ends the parse with a stack trace and no send.
     */
    private void parseData(String jsonData) {
        Log.e(TAG, "jsonData=" + jsonData);
        WebsocketParseBean websocketParseBean = new WebsocketParseBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            websocketParseBean.setJsonrpc(jsonObject.getString("jsonrpc"));
            // A missing id becomes an empty string, so the equals checks below never meet null;
            // such a frame matches none of them and is only logged.
            if (jsonObject.has("id")) {
                websocketParseBean.setId(jsonObject.getString("id"));
            } else {
                websocketParseBean.setId("");
            }

            if (jsonObject.has("error")) {
                JSONObject errorObject = jsonObject.getJSONObject("error");
                ErrorParseBean errorParseBean = new ErrorParseBean();
                errorParseBean.setCode(errorObject.getString("code"));
                errorParseBean.setMessage(errorObject.getString("message"));

                websocketParseBean.setError(errorParseBean);
                // Here the id is read with getString, so an error reply without an id throws into
                // the catch below and sends nothing.
                websocketParseBean.setId(jsonObject.getString("id"));
                MessageSender.sendMessage("100100", websocketParseBean);
                return;
            }

            if (jsonObject.has("method")) {
                String jsonMethod = jsonObject.getString("method");
                // Each known method decodes params with Gson into its own bean and sends its own
                // code. An unknown method returns without sending.
                if ("desktop.update".equals(jsonMethod)) {
                    String result = jsonObject.getJSONObject("params").toString();
                    websocketParseBean.setResult(new Gson().fromJson(result, WebsocketDeskListResult.class));
                    MessageSender.sendMessage("101100", websocketParseBean);
                    return;
                } else if ("desktop.add".equals(jsonMethod)) {
                    String result = jsonObject.getJSONObject("params").toString();
                    websocketParseBean.setResult(new Gson().fromJson(result, WebsocketDeskListResult.class));
                    MessageSender.sendMessage("101300", websocketParseBean);
                    return;
                } else if ("desktop.remove".equals(jsonMethod)) {
                    String result = jsonObject.getJSONObject("params").toString();
                    websocketParseBean.setResult(new Gson().fromJson(result, WebsocketDeskListResult.class));
                    MessageSender.sendMessage("101400", websocketParseBean);
                    return;
                } else if ("software.upgrade".equals(jsonMethod)) {
                    String result = jsonObject.getJSONObject("params").toString();
                    websocketParseBean.setResult(new Gson().fromJson(result, UpdateApkBean.class));
                    MessageSender.sendMessage("1101600", websocketParseBean);
                    return;
                }
                return;
            }

            // Replies are matched on the id string. Each id decides how result is read: as an
            // object decoded by Gson, as a plain string, or as a desk array.
            if (websocketParseBean.id.equals("100300")) {
                String result = jsonObject.getJSONObject("result").toString();
                websocketParseBean.setResult(new Gson().fromJson(result, LoginResult.class));
                MessageSender.sendMessage("100300", websocketParseBean);

            } else if (websocketParseBean.id.equals("100500")) {
                Log.i(TAG, "退出登录。");

                // This id only stores the result on the bean and sends nothing.
                String result = jsonObject.getString("result");
                websocketParseBean.setResult(result);

            } else if (websocketParseBean.id.equals("100400")) {

                ArrayList<WebsocketDeskListResult> list = parserDeskList(jsonObject);
                MessageSender.sendMessage("100400", list);

            } else if (websocketParseBean.id.equals("100200")) {
                String result = jsonObject.getString("result");
                websocketParseBean.setResult(result);
                MessageSender.sendMessage("100200", websocketParseBean);

            } else if (websocketParseBean.id.equals("100600")) {
                String result = jsonObject.getString("result");
                websocketParseBean.setResult(result);
                MessageSender.sendMessage("100600", websocketParseBean);

            } else if (websocketParseBean.id.equals("100700")) {
                String result = jsonObject.getString("result");
                websocketParseBean.setResult(result);
                MessageSender.sendMessage("100700", websocketParseBean);

            } else if (websocketParseBean.id.equals("100800")) {
                String result = jsonObject.getString("result");
                websocketParseBean.setResult(result);
                MessageSender.sendMessage("100800", websocketParseBean);

            } else if (websocketParseBean.id.equals("100900")) {
                String result = jsonObject.getJSONObject("result").toString();
                websocketParseBean.setResult(new Gson().fromJson(result, ConnectParseBean.class));
                MessageSender.sendMessage("100900", websocketParseBean);
            } else if (websocketParseBean.id.equals("101000")) {

                Log.i(TAG, "断开连接。");

                String result = jsonObject.getString("result");
                websocketParseBean.setResult(result);
                // This send passes no bean, so the parsed result goes no further.
                MessageSender.sendMessage("101000");

            } else if (websocketParseBean.id.equals("1101700")) {
                MessageSender.sendMessage("1101700", websocketParseBean);

            } else {
                Log.e(TAG, "id 不相等");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Any failure, such as a missing or non-array result, returns whatever was decoded before it,
     * so callers get an empty list rather than null.
     */
    private ArrayList<WebsocketDeskListResult> parserDeskList(JSONObject jsonObject) {
        ArrayList<WebsocketDeskListResult> list = new ArrayList<>();
        try {
            JSONArray array = jsonObject.getJSONArray("result");
            Gson gson = new Gson();

            // The org.json array is turned back into text and reparsed with Gson's parser, so each
            // element can be decoded as a JsonElement.
            JsonArray jsonArray = new JsonParser().parse(array.toString()).getAsJsonArray();
            for (JsonElement temp : jsonArray) {
                WebsocketDeskListResult t = gson.fromJson(temp, WebsocketDeskListResult.class);
                list.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


}
