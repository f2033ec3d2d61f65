/*
 * Grab-bag helpers used around the app: string checks and conversions, JSON through Gson, version,
 * channel and device names, machine info built from a desk list entry, vibration gated by user
 * switches, share codes encrypted with the CLDUtil key, QR bitmaps and clipboard access. Several
 * methods read the MyApplication singleton or SharePerferenceUtils, so they need the application
 * set up first.
 */
package com.pelviza.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelviza.bean.MachinesListBean;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.WebsocketDeskListResult;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * 字符串及杂项工具类
 */
public class StringUtils {

    // 分享码前缀(10个字符),扫码端 shareDesk 开头识别,去掉前10个字符后解密
    private static final String SHARE_HEAD = "shareDesk:";
    private static final String DEFAULT_PORT = "80";
    private static final int QR_SIZE = 400;

    public static boolean isEmpty(String str) {
        // Only null and length 0 count as empty; a string of spaces does not.
        return str == null || str.length() == 0;
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static String getVerName(Context context) {
        return VersionsUtils.getVersions(context);
    }

    // 以当前时间命名
    public static String getFileName() {
        // The name has one-second resolution, so two calls within the same second give the same
        // name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    // 渠道名,取自 manifest 的 meta-data CHANNEL
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns an empty string when the manifest has no meta-data bundle or no CHANNEL
            // entry, or when the package lookup fails.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean intToBoolean(int value) {
        // Only 1 maps to true; 0, 2 and -1 all give false.
        return value == 1;
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    public static String booleanToString(boolean value) {
        return value ? "1" : "0";
    }

    // 端口为空时使用默认端口80
    public static String setPort(String port) {
        // A null or empty port becomes "80"; any other text passes through unchecked.
        return isEmpty(port) ? DEFAULT_PORT : port;
    }

    public static String randomUUid() {
        return UUID.randomUUID().toString();
    }

    public static String isNoData(String str) {
        // Empty input is replaced by the localized no_data string for display.
        return isEmpty(str) ? MyApplication.getInstance().getString(R.string.no_data) : str;
    }

    // 用户设置的流量(如 "2Mbps")换算为 kbps,关闭时为 0
    public static int getImageQuality() {
        String liuliang = MyApplication.getInstance().getUserInfo().getUserLiuliang();
        if (isEmpty(liuliang) || !liuliang.endsWith("Mbps")) {
            return 0;
        }
        // Example: "20Mbps" strips to "20" and gives 20000, while a fractional value such as
        // "1.5Mbps" makes parseInt throw NumberFormatException.
        return Integer.parseInt(liuliang.replace("Mbps", "")) * 1000;
    }

    public static MachinesListBean.machineInfo getMachineInfo(WebsocketDeskListResult desk) {
        // machineInfo is an inner class, so it has to be built through a new MachinesListBean
        // outer instance.
        MachinesListBean.machineInfo info = new MachinesListBean().new machineInfo();
        info.name = desk.getLabel();
        info.uuid = desk.getUuid();
        info.state = desk.getPowerState();
        // nic takes whatever machineInfo.deskIp returns for the desk's IP.
        info.nic = info.deskIp(desk.deskIp());
        return info;
    }

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }

    // 手柄振动,受振动开关控制
    public static void gamepadVibrate(Context context, long milliseconds, int amplitude, int oldMilliseconds) {
        if (SharePerferenceUtils.getInstance().getVibrateTag()) {
            vibrate(context, milliseconds, amplitude, oldMilliseconds);
        }
    }

    // 鼠标键盘振动,受鼠标键盘振动开关控制
    public static void mouseKeyboardVibrate(Context context, long milliseconds, int amplitude, int oldMilliseconds) {
        if (SharePerferenceUtils.getInstance().getMKVibrateTag()) {
            vibrate(context, milliseconds, amplitude, oldMilliseconds);
        }
    }

    // 8.0 以上可设振幅,以下只按 oldMilliseconds 振动
    private static void vibrate(Context context, long milliseconds, int amplitude, int oldMilliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator service or motor the call does nothing.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            // milliseconds and amplitude apply only on this path; createOneShot accepts an
            // amplitude from 1 to 255 or DEFAULT_AMPLITUDE and throws for anything else.
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            vibrator.vibrate(oldMilliseconds);
        }
    }

    public static String firstEight(String str) {
        if (isEmpty(str)) {
            return "";
        }
        // Strings of up to 8 characters come back whole; "abcdefghij" gives "abcdefgh".
        return str.length() > 8 ? str.substring(0, 8) : str;
    }

    // 分享码: 前缀 + AES 加密(与 CLDUtil.AESDecrypt 对应)
    public static String getShareUrl(String content) {
        try {
            Cipher cipher = Cipher.getInstance(CLDUtil.AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, CLDUtil.keySpec(CLDUtil.KEY));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 free of line breaks, so the whole share code is a single
            // line of text.
            return SHARE_HEAD + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure, such as a key of unusable length, reaches the caller as an
            // unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public static void createQRImage(String content, ImageView imageView) {
        try {
            // The encoder can return a matrix larger than 400 by 400 when the code needs more
            // modules, so the bitmap size is read back from the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are laid out row by row at index y * width + x, the order
                    // createBitmap expects.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // When encoding fails, the image view keeps its previous image.
            e.printStackTrace();
        }
    }

    // 蓝牙设备名,取不到时用机型
    public static String deviceName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String name = adapter == null ? null : adapter.getName();
        // Falls back to Build.MODEL when there is no Bluetooth adapter or its name is null or
        // empty.
        return isEmpty(name) ? Build.MODEL : name;
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static String paste() {
        ClipboardManager cm = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        // Returns an empty string when there is no clip, the clip has no items, or its first item
        // has no text, such as one holding only a URI.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public static int countChar(String str, char c) {
        int count = 0;
        // Counts exact char matches: countChar("a.b.c", '.') gives 2.
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }
}
