package com.pelviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.msg.StoneMessageCenter;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.SharePerferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared setup of the tests that run screens against the stand-in service (stubs/authserver). */
public class TestKit {

    /** The stand-in back to its own data, and a fresh app: no DB instance, no Cldauth, no message receivers, the
     * user record GuideActivity stores on a first start. */
    public static AuthServer start() throws Exception {
        AuthServer server = AuthServer.start();
        // reset() restores the service's data, whatever an earlier test changed.
        server.reset();
        // Nulling the held manager makes db() build one for this test's application.
        DBSQLManager.dbsqlManager = null;
        CldauthHolder.CldauthSet(null);
        // Without this, receivers left by earlier tests' screens would still get this test's
        // messages.
        StoneMessageCenter.getInstance().removeAllReceiver();
        // Granted before any screen starts, so screens that need storage go on without a
        // permission prompt.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoData data = new UserInfoData();
        data.setLockPsw(1);
        data.setUserZhuanfa(1);
        data.setUserHwDecoder("H264");
        data.setUserLiuliang("2Mbps");
        data.setUserYuancheng(1);
        data.setScreen("1920*1080");
        data.setUserPort("80");
        data.setBackStage(3);
        data.setUuid("device-1");
        db().insertUserInfo(data);
        // The app keeps its own copy of the user; loading it from the DB keeps the two in
        // agreement.
        MyApplication.getInstance().setUserInfo(db().query());
        return server;
    }

    public static DBSQLManager db() {
        return DBSQLManager.getDBManager(MyApplication.getInstance());
    }

    /** Stores the server as the current one, as MyIPListActivity does when one is picked. */
    public static void select(String ip, String port, int backStage) {
        UserInfoData user = db().query();
        user.setUserIp(ip);
        user.setUserPort(port);
        user.setBackStage(backStage);
        db().updateUserInfo(user);
    }

    /** A Cldauth registered and logged in, parked in CldauthHolder as MainActivity leaves it for the list screen. */
    public static Cldauth loggedIn(String user, String password) throws InterruptedException {
        Cldauth cldauth = new Cldauth(MyApplication.getInstance());
        cldauth.connect("auth.host.example", "443");
        // Registration is done once getUuid() is non-empty; login is only sent after that.
        await(() -> !cldauth.getUuid().isEmpty());
        cldauth.login(user, password);
        // tokenGet() becomes non-null when the login reply has arrived.
        await(() -> cldauth.tokenGet() != null);
        CldauthHolder.CldauthSet(cldauth);
        return cldauth;
    }

    /** Ends the parked connection, so it does not outlive the test. */
    public static void stop() {
        if (CldauthHolder.CldauthGet() != null) {
            CldauthHolder.CldauthGet().destory();
            CldauthHolder.CldauthSet(null);
        }
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make 10 s at most. Sleeping lets the connection threads answer.
        // Idling the looper by the same 20 ms keeps its clock in step and runs the callbacks
        // posted to it. The final assert makes a timeout fail the test instead of passing
        // silently.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the screen the activity started, as Android does: the starter pauses, the new one comes up. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        // Also checks that the started screen is the expected one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Same order as on a device: the starter pauses, the new screen is created and resumed,
        // then the starter stops.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        return to;
    }

    /** The text of a view of the list's row. */
    public static String text(ListView list, int row, int id) {
        // Makes the ListView create its row views; without a layout pass getChildAt has nothing to
        // return.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling the looper means work the click posted has already run when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drops the preferences object, so the next getInstance() reads this test's app and not an earlier one's. */
    public static void freshPreferences() throws Exception {
        // Works by reflection on the private static field "instance"; renaming that field breaks
        // this at run time.
        Field instance = SharePerferenceUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new file that the engine stand-in appends what reaches it to (maxviewer.input.log). */
    public static File engineLog() throws IOException {
        File log = File.createTempFile("maxviewer", ".log");
        // Must be set before the engine writes, since the engine reads the path from this
        // property.
        System.setProperty("maxviewer.input.log", log.getPath());
        return log;
    }

    /** What reached the engine since the last call, a line a call. */
    public static List<String> engine(File log) throws IOException {
        List<String> lines = log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
        // Deleted after reading so the next call sees only new lines. A missing file means nothing
        // arrived.
        log.delete();
        return lines;
    }

    /** A touch of the touch screen; the coordinates are pairs, one per finger. */
    public static MotionEvent fingers(int action, float... xy) {
        // A trailing odd value is ignored. Pointer ids are 0 to n-1 in argument order. For pointer
        // down and up actions, the caller encodes the pointer index into action.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; there is no meta state, a precision of 1, no
        // device, no edge flags, and the touch screen as source.
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
