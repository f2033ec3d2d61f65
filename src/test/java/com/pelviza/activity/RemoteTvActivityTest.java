package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.fragment.TvFistSeeRookieFragment;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.vegarena.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RemoteTvActivityTest {

    private AuthServer server;
    private RemoteTvActivity tv;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AuthServer.start();
        server.reset();
        DBSQLManager.dbsqlManager = null;
        Field instance = SharePerferenceUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserInfoData user = new UserInfoData();
        user.setUuid("tv-device");
        DBSQLManager.getDBManager(RuntimeEnvironment.getApplication()).insertUserInfo(user);
        CldauthHolder.CldauthSet(new Cldauth(RuntimeEnvironment.getApplication()));
    }

    private RemoteTvActivity start() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        tv = Robolectric.buildActivity(RemoteTvActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteTvActivity.class)).setup().windowFocusChanged(true).get();
        return tv;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private void key(int code) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long now = android.os.SystemClock.uptimeMillis();
            tv.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0,
                    android.view.InputDevice.SOURCE_KEYBOARD | android.view.InputDevice.SOURCE_DPAD));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void firstInstallTip() throws Exception {
        start();
        shadowOf(Looper.getMainLooper()).idle();
        TextView wifi = tv.findViewById(R.id.wifi_tv_home);
        await(() -> tv.getString(R.string.svg_wifi).equals(wifi.getText().toString()));
        assertTrue(tv.getFragmentManager().findFragmentByTag(TvFistSeeRookieFragment.TAG).isVisible());
        for (int i = 0; i < 5; i++) key(KeyEvent.KEYCODE_DPAD_CENTER);
        System.out.println("focus " + tv.getCurrentFocus() + tv.getWindow().getDecorView().isInTouchMode());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        System.out.println("focus " + tv.getCurrentFocus());
        System.out.println("visible " + tv.getFragmentManager().findFragmentByTag(TvFistSeeRookieFragment.TAG));
    }
}
