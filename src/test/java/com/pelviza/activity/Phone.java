package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelviza.TestKit;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.ConnectParseBean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/** What the phone tests share: a fresh phone (stored user, service connection), waiting, scanning, reading a QR. */
class Phone {
    /**
     * Every media player created since fresh(), so playing() can find a sound by its resource.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** A phone after its first run (TestKit's stored user; the guide chose the phone pages; bluetooth allowed)
     * with the app's service connection, and sounds that play. */
    static AuthServer fresh() throws Exception {
        AuthServer server = TestKit.start();
        TestKit.freshPreferences();
        // Sets the phone URLs as the guide would on a phone, since these tests never run the
        // guide.
        constants.HOME_URL = constants.phone_h5_home;
        constants.LOGIN_URL = constants.phone_LOGIN_Url;
        constants.CONCERT_URL = constants.phone_Concert_Url;
        // Each fresh phone gets a new connection in the holder.
        CldauthHolder.CldauthSet(new Cldauth(MyApplication.getInstance()));
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Gives every source media info so players can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        players.clear();
        // Records each player's shadow as it is created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return server;
    }

    /** Opens the home as the guide does and waits for the service's register reply to load the page. */
    static ActivityController<WebViewHomeActivity> home() throws InterruptedException {
        ActivityController<WebViewHomeActivity> home = Robolectric.buildActivity(WebViewHomeActivity.class).setup();
        WebView web = home.get().findViewById(R.id.web_home);
        // The home loads HOME_URL only after the register reply, so this waits for that load.
        TestKit.await(() -> constants.HOME_URL.equals(shadowOf(web).getLastLoadedUrl()));
        return home;
    }

    /** Whether the sound of that raw resource is playing. */
    static boolean playing(int raw) {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == raw && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    /** The next screen the activity started for a result (both of Robolectric's lists move on). */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // A screen started for a result is on both lists. Taking it from both keeps the next call
        // of either in step.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The home's started scan (request 11), the text shown to its camera, and its answer handed back to the home. */
    static ScanActivity scan(WebViewHomeActivity home, String text) {
        home.startScan();
        ShadowActivity.IntentForResult request = nextForResult(home);
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(11, request.requestCode);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, request.intent).setup().get();
        ((QRCodeView) scan.findViewById(R.id.zxingview)).decode(text);
        // Only a finished scan passes its result back to the home. Otherwise the scan is returned
        // still open.
        if (scan.isFinishing()) {
            shadowOf(home).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        }
        return scan;
    }

    /** The text of the QR code an image view shows, read as a camera would. */
    static String qrText(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Reads the ARGB pixels as luminance. QRCodeReader throws if it finds no code.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The text of the latest toast (ToastManager shows later ones in its own view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        TextView text = view == null ? null : view.findViewById(R.id.tv_toast_msg);
        // A toast with the tv_toast_msg view gives that text. Any other toast falls back to
        // Robolectric's recorded text.
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** A desktop's connect parameters as the app reads them from the service. */
    static ConnectParseBean connectParams(AuthServer server, AuthServer.Desktop desktop) {
        // Parses the server's connect-params JSON into the same bean the app uses.
        return new Gson().fromJson(server.connectParams(desktop), ConnectParseBean.class);
    }

}
