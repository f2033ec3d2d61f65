/*
 * Lists the user's virtual desktops and keeps that list in step with two inputs. Handler messages
 * from the Cldauth object bring full list replies (103, 201) and desktop-operation replies (105);
 * a successful 105 opens RemoteCanvasActivity. StoneMessage broadcasts bring desktop commands
 * (1001–1004), which are forwarded to vmFunction, plus add, update and remove notifications for
 * single desktops. The receiver is registered in onCreate and unregistered in onDestroy. The
 * Handler is registered on every onResume just before the list is requested, so its reply reaches
 * this screen. deskData is shared with the adapter, and every change to it is followed by an
 * adapter notification.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.manager.ToastManager;
import com.pelviza.msg.StoneMessage;
import com.pelviza.msg.StoneMessageCenter;
import com.pelviza.msg.StoneMessageReceiver;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.AdapterDeskList;
import com.pelviza.websocket.DialogDeskList;
import com.pelviza.websocket.OpenDeskParam;
import com.pelviza.websocket.WebsocketDeskListResult;
import com.pelviza.websocket.WebsocketParseBean;
import com.pelviza.websocket.WebsocketSendMsgBean;

import java.util.ArrayList;

public class WebIpListActivity extends Activity implements StoneMessageReceiver, View.OnClickListener {
    private String TAG = "WebIpListActivity";

    /**
     * Fetched from CldauthHolder in onCreate. It may be null, and onResume then finishes the
     * activity before the Handler is registered or the list is requested.
     */
    private Cldauth cldauth;

    private ListView deskList;

    private ImageView ivBack, tvChangePsw, ivNodata;
    private String uuid;

    /**
     * The adapter's backing list. Full-list replies replace its contents; notifications add,
     * update or remove single entries.
     */
    private ArrayList<WebsocketDeskListResult> deskData = new ArrayList<>();
    private AdapterDeskList deskAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_web_ip_list);
        // Paired with the unregister call in onDestroy, so broadcasts still arrive while the
        // activity is stopped.
        StoneMessageCenter.getInstance().registerMessageReceiver(this);

        cldauth = CldauthHolder.CldauthGet();

        initView();

    }

    private void initView() {
        deskAdapter = new AdapterDeskList(this, deskData);
        deskList = (ListView) findViewById(R.id.list_host);
        ivNodata = (ImageView) findViewById(R.id.iv_nodata);
        ivBack = (ImageView) findViewById(R.id.iv_back_host);
        tvChangePsw = (ImageView) findViewById(R.id.iv_update_psw);

        deskList.setAdapter(deskAdapter);
        ivBack.setOnClickListener(this);
        tvChangePsw.setOnClickListener(this);

        deskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped desktop's machine info in the application singleton before the
                // dialog opens, so it can be read outside this activity.
                MyApplication.getInstance().setCurrentSelectVM(StringUtils.getMachineInfo(deskData.get(position)));
                DialogDeskList dialog = new DialogDeskList(WebIpListActivity.this, deskData.get(position));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume 获取列表信息");
        if (cldauth == null) {
            finish();
            return;
        }
        // Registration must come before vmListGet so that the list reply (what = 103) is delivered
        // to this Handler.
        cldauth.activityRegister(handler);

        cldauth.vmListGet(null, true);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private WebsocketSendMsgBean restartVNC(String uuid) {
        WebsocketSendMsgBean msgBean = new WebsocketSendMsgBean();
        msgBean.setId("1101700");
        msgBean.setMethod("streamer.reset");
        msgBean.setJsonrpc("2.0");
        OpenDeskParam openParam = new OpenDeskParam();
        openParam.uuid = uuid;
        msgBean.setParams(openParam);
        return msgBean;
    }

    /**
     * 注销消息接收器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        StoneMessageCenter.getInstance().unRegisterMessageReceiver(this);
    }

    @Override
    public void onReceiveMessage(StoneMessage message) {

        // Unknown ids are ignored. Ids 1001–1004 carry a uuid String and map to vmFunction codes
        // 2, 3, 4 and 0. The other ids carry a WebsocketParseBean whose result is cast to
        // WebsocketDeskListResult.
        switch (message.messageId) {
            case "1001"://开启桌面
                String uuid = (String) message.param;
                cldauth.vmFunction(2, uuid);
                break;

            case "1002"://关机
                String uuid1 = (String) message.param;
                cldauth.vmFunction(3, uuid1);
                break;

            case "1003"://硬关机
                String uuid2 = (String) message.param;
                cldauth.vmFunction(4, uuid2);
                break;

            case "1004"://连接桌面

                Log.e(TAG, "发送连接桌面请求~");
                String uuid3 = (String) message.param;
                cldauth.vmFunction(0, uuid3);
                break;

            // Appends without checking the uuid, so a desktop already in the list would appear
            // twice.
            case "101300"://增加桌面列表返回
                WebsocketParseBean parseAdd = (WebsocketParseBean) message.param;
                WebsocketDeskListResult deskAdd = (WebsocketDeskListResult) parseAdd.result;
                AddVm(deskAdd);

                break;

            case "101100"://修改云桌面状态 notification
                WebsocketParseBean parse = (WebsocketParseBean) message.param;
                WebsocketDeskListResult desk = (WebsocketDeskListResult) parse.result;
                updataVm(desk);
                Log.e(TAG, "更新item" + desk.deskIp());
                break;

            case "101400"://删除桌面
                WebsocketParseBean parseRemove = (WebsocketParseBean) message.param;
                WebsocketDeskListResult deskRemove = (WebsocketDeskListResult) parseRemove.result;
                remove(deskRemove);
                break;

            // Shows the server's error message and closes the screen.
            case "100100"://服务端错误
                ToastManager.showLongToast(((WebsocketParseBean) message.param).error.message);
                finish();
                break;
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * activity, which is the main thread. The UI changes below depend on that.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100://认证错误
                    Log.e(TAG, "recv CLD_AUTH_MSG_ERR " + msg.arg2);
                    // Only arg2 == 0 shows the network error and closes the screen; other arg2
                    // values are only logged.
                    if (msg.arg2 == 0) {
                        Toast.makeText(WebIpListActivity.this, R.string.CLD_ERROR_NETWORK_ERROR, Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                    break;
                case 103://虚拟机列表
                    Log.e(TAG, "虚拟机列表回复");
                    // arg1 == 0 marks success. A null or empty list hides the ListView, shows the
                    // no-data image and asks the user to contact the administrator. Otherwise the
                    // whole list is replaced.
                    if (msg.arg1 == 0) {
                        Bundle data = msg.getData();
                        ArrayList<WebsocketDeskListResult> vmList =
                                (ArrayList<WebsocketDeskListResult>) data.getSerializable("vmList");
                        if (vmList == null || vmList.size() == 0) {
                            deskList.setVisibility(View.GONE);
                            ivNodata.setVisibility(View.VISIBLE);
                            Toast.makeText(WebIpListActivity.this, getString(R.string.contact_admin), Toast.LENGTH_SHORT).show();
                        } else {
                            deskList.setVisibility(View.VISIBLE);
                            ivNodata.setVisibility(View.GONE);
                            deskData.clear();
                            deskData.addAll(vmList);
                            deskAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e(TAG, "列表获取失败");
                    }
                    break;

                case 201://更新列表
                    Log.e(TAG, "更新item");
                    ArrayList<WebsocketDeskListResult> vmList =
                            (ArrayList<WebsocketDeskListResult>) msg.getData().getSerializable("vmList");
                    // Unlike message 103, a missing vmList here throws NullPointerException.
                    if (vmList.size() > 0) {
                        // Same replacement as for 103, but without an arg1 check or a toast when
                        // the list is empty.
                        deskList.setVisibility(View.VISIBLE);
                        ivNodata.setVisibility(View.GONE);
                        deskData.clear();
                        deskData.addAll(vmList);
                        deskAdapter.notifyDataSetChanged();
                    } else {
                        deskList.setVisibility(View.GONE);
                        ivNodata.setVisibility(View.VISIBLE);
                    }
                    break;

                case 105://桌面操作回复
                    Log.e(TAG, "云认证回复 ConnectParseBean");
                    // On arg1 == 0 the reply bundle is passed whole as extras to the remote canvas
                    // screen, with AutoLogin set to false; other arg1 values are ignored.
                    if (msg.arg1 == 0) {
                        Bundle data = msg.getData();
                        Intent intent = new Intent();
                        intent.setClass(WebIpListActivity.this, RemoteCanvasActivity.class);
                        intent.putExtras(data);
                        intent.putExtra("AutoLogin", false);
                        startActivity(intent);
                    }
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_host:
                finish();
                break;

            case R.id.iv_update_psw:
                Intent intent = new Intent();
                intent.setClass(this, ChangePswActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * 更新item
     */
    private void updataVm(WebsocketDeskListResult d) {
        // A linear scan that keeps the last matching uuid. For example, with uuids [a, b, c] and d
        // = b, index becomes 1. A uuid that is not in the list leaves index at -1 and the update
        // is dropped.
        int index = -1;
        for (int i = 0; i < deskData.size(); i++) {
            if (deskData.get(i).getUuid().equals(d.getUuid())) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }
        // Only the power state is copied from d; its other fields are discarded.
        deskData.get(index).setPowerState(d.getPowerState());
        // Uses the adapter's two-argument overload, which takes the list view and the one changed
        // position instead of refreshing all rows.
        deskAdapter.notifyDataSetChanged(deskList, index);
    }

    /**
     * 添加item
     */
    private void AddVm(WebsocketDeskListResult d) {
        deskData.add(d);
        deskAdapter.notifyDataSetChanged();
    }

    /**
     * 删除item
     */
    private void remove(WebsocketDeskListResult d) {
        // Same uuid scan as in updataVm. An unknown uuid leaves the list unchanged, and the last
        // match is the one removed.
        int index = -1;
        for (int i = 0; i < deskData.size(); i++) {
            if (deskData.get(i).getUuid().equals(d.getUuid())) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }
        deskData.remove(index);
        deskAdapter.notifyDataSetChanged();
    }

}
