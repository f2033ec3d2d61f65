package com.pelviza.cldauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelviza.db.UserInfoData;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.MyApplication;
import com.pelviza.websocket.RegisterResultBean;
import com.pelviza.websocket.WebsocketDeskListResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CldauthTest {

    private final List<Message> messages = new ArrayList<>();

    /** Runs the main looper until the handler got a message of that kind (10 s at most). */
    private Message await(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what);
    }

    @Test
    public void registersLogsInAndListsTheUsersDesktops() throws Exception {
        AuthServer server = AuthServer.start();
        server.reset();
        UserInfoData info = new UserInfoData();
        info.setUuid("device-1");
        MyApplication.getInstance().setUserInfo(info);
        Cldauth cldauth = new Cldauth(MyApplication.getInstance());
        cldauth.activityRegister(new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m))));
        try {
            cldauth.connect("auth.host.example", "443");
            Message registered = await(Cldauth.MSG_CONNECT_RESP);
            assertEquals(Cldauth.SUCCESS, registered.arg1);
            RegisterResultBean client = (RegisterResultBean) registered.getData().getSerializable("parameter");
            assertEquals("device-1", client.mac);
            assertFalse(cldauth.getUuid().isEmpty());
            assertEquals(cldauth.getUuid(), client.uuid);

            cldauth.login("demo", "123456");
            assertEquals(Cldauth.SUCCESS, await(Cldauth.MSG_LOGIN_RESP).arg1);
            assertNotNull(cldauth.tokenGet());

            cldauth.vmListGet(null, true);
            Message list = await(Cldauth.MSG_VM_LIST_REFRESH_RESP);
            assertEquals(Cldauth.SUCCESS, list.arg1);
            ArrayList<WebsocketDeskListResult> desks = (ArrayList<WebsocketDeskListResult>) list.getData().getSerializable("vmList");
            assertEquals(2, desks.size());
            assertEquals("办公桌面", desks.get(0).getLabel());
            assertEquals("Ready", desks.get(0).getPowerState());
            assertEquals("127.0.0.1", desks.get(0).deskIp());
            assertEquals("Halted", desks.get(1).getPowerState());
        } finally {
            cldauth.destory();
        }
    }
}
