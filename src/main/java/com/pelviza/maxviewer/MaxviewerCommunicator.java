/*
 * Connects an Android screen to a remote-desktop session run by the native library "maxviewer".
 * init fills the connection settings from a ConnectParseBean. connect then starts a background
 * thread that calls the native ClientConnect and, once that call returns, turns its result code
 * into a message for the activity Handler. Static methods send decoder setup, cursor, gamepad and
 * streamer requests through the single static communicator reference, so they act on whichever
 * instance was most recently constructed or connected. initDevice creates input helpers according
 * to connectType, and disconnect asks the native side to end the session and then waits for the
 * worker threads.
 */
package com.pelviza.maxviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.pelviza.input.MaxviewerGamepad;
import com.pelviza.input.MaxviewerKeyboard;
import com.pelviza.input.MaxviewerPointer;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.websocket.ConnectParseBean;

import java.nio.ByteBuffer;

/**
 * Holds the per-session settings passed to ClientConnect and the state that the static callbacks
 * write back; streamDecoder, communicator, tvMode, BigToSmall and cursorUpdateHideFlag are static
 * and shared by every instance.
 */
public class MaxviewerCommunicator {
     static {
          System.loadLibrary("maxviewer");
     }
     /**
      * connectType values 0 and 2 take the full desktop path (MaxviewerThread, pointer, keyboard,
      * usb), while every other value uses the input-only thread; value 1 also gets gestures and a
      * gamepad in initDevice.
      */
     public static final int CONNECT_TYPE_DESKTOP = 0;
     public static final int CONNECT_TYPE_INPUT = 1;
     public static final int CONNECT_TYPE_SECONDARY_DESKTOP = 2;
     public static final int LOCAL_MOUSE = 0;
     public static final int REMOTE_MOUSE = 1;
     private static final String TAG = "MaxviewerCommunicator";
     /**
      * Set only through streamDecoderSet. The Decoder* methods check it for null and do nothing,
      * or return null, when it is unset, but MaxviewerThread.run calls checkH265 on it directly,
      * so it must be set before connect on desktop types.
      */
     private static StreamDecoder streamDecoder = null;
     /**
      * Assigned in the constructor and again in connect; the static callbacks dereference it
      * without a null check, so an instance must exist before any of them run.
      */
     public static MaxviewerCommunicator communicator = null;
     /**
      * Passed as the caCertPath argument to both ClientConnect calls.
      */
     private String ca_cert_path = "/data/data/com.pelviza.vegarena/lib/libcldrc.so";
     public String connect_ip;
     public String connect_port;
     public Bitmap cursorbitmap1;
     public int cursorbitmapIndex = 0;
     public boolean cursorbitmapSetFlag;
     public int cursorHotSpotx = 0;
     public int cursorHotSpoty = 0;
     public int cursorUpdateH;
     public int cursorUpdateW;
     /**
      * Set by init; when true, init picks the remote size from a fixed table, otherwise from the
      * device's default screen string.
      */
     public static boolean tvMode = false;
     public static int cursorUpdateHideFlag;
     private String domain;
     public boolean driverCursorCpatureEnable = false;
     public boolean forward;
     public String forward_vm_ip;
     public MaxviewerGamepad gamepad;
     public MaxviewerGesturesSimple gesturesSimple;
     private int imageQuality;
     public MaxviewerKeyboard keyboard;
     private String password;
     public MaxviewerPointer pointer;
     private int qos;
     public int refreshRate;
     /**
      * Filled by init and sent to ClientConnect, then overwritten by DecoderInit with the size the
      * decoder actually accepted.
      */
     public int remoteHeight = 0;
     public int remoteWidth = 0;
     public boolean adjustGeometry = false;
     public float adjustScaleX = 1.0f;
     public float adjustScaleY = 1.0f;
     /**
      * Only consulted for pads in init: when true, tvMode stays false, so the device default
      * screen size is used instead of the fixed table.
      */
     public static boolean BigToSmall = false;
     public boolean sound;
     public MaxviewerThread mThread = null;
     public MaxviewerInputThread inputThread = null;
     public Context context;
     private Handler activityHandler;
     public int connectType;
     private String username;
     private int vm_class;
     public String vm_uuid;
     private String usbrules = "";
     public MaxviewerUsb usb;
     public boolean vrMode = false;
     public int cursorMode = 0;
     public Bitmap cursorbitmap2;
     public String token;

     /**
      * Input-only connection: it sends no sound, no geometry and no image settings, but it does
      * pass the token, unlike the desktop thread.
      */
     class MaxviewerInputThread extends Thread {
          public MaxviewerInputThread() {
          }

          public void run() {
               Log.i("cldmind", "MaxviewerInputThread start");
               if (!MaxviewerCommunicator.this.forward) {
                    Log.i("cldmind", "connet :" + MaxviewerCommunicator.this.connect_ip + ":" + MaxviewerCommunicator.this.connect_port + " uuid :" + MaxviewerCommunicator.this.vm_uuid);
               } else {
                    Log.i("cldmind", "forward connet :" + MaxviewerCommunicator.this.connect_ip + ":" + MaxviewerCommunicator.this.connect_port + " vm " + MaxviewerCommunicator.this.forward_vm_ip + " uuid :" + MaxviewerCommunicator.this.vm_uuid);
               }

               Log.e("cldmind", "MaxviewerInputThread，type-connectType = " + 1);
               MaxviewerCommunicator maxviewerCommunicator = MaxviewerCommunicator.this;
               // Connect type 1 is hard-coded here whatever the connectType field holds; usbRules
               // is "\n" and width, height, refresh rate and quality are all 0.
               int ret = maxviewerCommunicator.ClientConnect(maxviewerCommunicator.connect_ip, MaxviewerCommunicator.this.connect_port, MaxviewerCommunicator.this.username, MaxviewerCommunicator.this.password, MaxviewerCommunicator.this.domain, MaxviewerCommunicator.this.ca_cert_path, null, false, "\n", 0, 0, 0, false, 0, MaxviewerCommunicator.this.forward, MaxviewerCommunicator.this.forward_vm_ip, 0, 0, 0, MaxviewerCommunicator.this.vm_uuid, 1, MaxviewerCommunicator.this.token);
               Log.i("cldmind", "ClientConnect ret : " + ret);
               // Only result 4 maps to message 5; every other result, 0 included, sends 9. For
               // example, ret 0 sends 9 and ret 4 sends 5.
               if (ret != 4) {
                    MaxviewerCommunicator.this.activityHandler.sendEmptyMessage(9);
               } else {
                    MaxviewerCommunicator.this.activityHandler.sendEmptyMessage(5);
               }

          }
     }

     /**
      * Desktop connection thread: it runs one ClientConnect call, releases cursor-capture and USB
      * resources, then reports the outcome to the activity Handler.
      */
     class MaxviewerThread extends Thread {
          /**
           * Defaults to false; when true, run sends message 12 after the connection ends and skips
           * the error mapping entirely.
           */
          boolean autoConnect = false;

          public MaxviewerThread() {
          }

          /**
           * Posts message 11 with the address string as the message object, for display on the
           * activity side.
           */
          private void UpdateOnScreenInfo(String server) {
               MaxviewerCommunicator.this.activityHandler.obtainMessage(11, server).sendToTarget();
          }

          public void run() {
               // The probe result is passed unchanged as ClientConnect's hwDecoder argument and
               // logged; streamDecoder must be non-null here.
               int hw_decoder = MaxviewerCommunicator.streamDecoder.checkH265();
               MaxviewerCommunicator maxviewerCommunicator;
               int ret;
               // When forwarding, connect_ip holds the relay address, so the VM address is what
               // gets shown instead.
               if (!MaxviewerCommunicator.this.forward) {
                    UpdateOnScreenInfo(MaxviewerCommunicator.this.connect_ip);
                    Log.i("cldmind", "connet : " + MaxviewerCommunicator.this.connect_ip + ":" + MaxviewerCommunicator.this.connect_port + " q : " + MaxviewerCommunicator.this.imageQuality + " (h26+) : " + hw_decoder);
               } else {
                    UpdateOnScreenInfo(MaxviewerCommunicator.this.forward_vm_ip);
                    Log.i("cldmind", "forward connet : " + MaxviewerCommunicator.this.connect_ip + ":" + MaxviewerCommunicator.this.connect_port + " vm " + MaxviewerCommunicator.this.forward_vm_ip + " q " + MaxviewerCommunicator.this.imageQuality);
               }

               Log.e("cldmind", "hw_decoder =  " + hw_decoder);
               Log.i("cldmind", "vm uuid " + MaxviewerCommunicator.this.vm_uuid);
               Log.e("cldmind", "MaxviewerThread ，type-connectType = " + MaxviewerCommunicator.this.connectType);
               maxviewerCommunicator = MaxviewerCommunicator.this;
               // The cleanup and result handling below run only after this native call returns;
               // this thread passes sound, usbrules, geometry, quality, qos and vm_class, but a
               // null token.
               ret = maxviewerCommunicator.ClientConnect(maxviewerCommunicator.connect_ip, MaxviewerCommunicator.this.connect_port, MaxviewerCommunicator.this.username, MaxviewerCommunicator.this.password, MaxviewerCommunicator.this.domain, MaxviewerCommunicator.this.ca_cert_path, null, MaxviewerCommunicator.this.sound, MaxviewerCommunicator.this.usbrules, MaxviewerCommunicator.this.remoteWidth, MaxviewerCommunicator.this.remoteHeight, MaxviewerCommunicator.this.refreshRate, false, MaxviewerCommunicator.this.imageQuality, MaxviewerCommunicator.this.forward, MaxviewerCommunicator.this.forward_vm_ip, hw_decoder, MaxviewerCommunicator.this.qos, MaxviewerCommunicator.this.vm_class, MaxviewerCommunicator.this.vm_uuid, MaxviewerCommunicator.this.connectType, null);
               Log.i("cldmind", "ClientConnect ret : " + ret);
               // Cursor capture and USB are released before any message goes out, so the activity
               // only hears about the ending after these resources are stopped.
               if (MaxviewerCommunicator.this.driverCursorCpatureEnable) {
                    MaxviewerCommunicator.this.DriverCursorCpatureUninit();
               }

               if (null != MaxviewerCommunicator.this.usb) {
                    MaxviewerCommunicator.this.usb.stop();
               }

               String errString = null;
               if (this.autoConnect) {
                    MaxviewerCommunicator.this.activityHandler.sendEmptyMessage(12);
                    Log.i("cldmind", "autoConnect MaxviewerThread exit");
                    return;
               }

               // Result codes 6 and 8 send their own messages (7 and 6, with a text) and return
               // early; 4 only logs the four native auth values and leaves errString null; 7 and
               // any unlisted code get the generic exception text.
               switch(ret) {
                    case 0:
                         errString = null;
                         break;
                    case 1:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_EXCEPTION);
                         break;
                    case 2:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_INVALID_SERVER);
                         break;
                    case 3:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_INVALID_VERSION);
                         break;
                    case 4:
                         Log.e("cldmind", "cld auth errorcode : " + MaxviewerCommunicator.this.CldAuthResultGet() + "-" + MaxviewerCommunicator.this.CldAuthSessionStateGet() + "-" + MaxviewerCommunicator.this.CldAuthErrorTypeGet() + "-" + MaxviewerCommunicator.this.CldAuthErrorCodeGet());
                         break;
                    case 5:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_USER_IS_LOGIN);
                         break;
                    case 6:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_ANOTHER_USER_LOGIN);
                         MaxviewerCommunicator.this.activityHandler.obtainMessage(7, errString).sendToTarget();
                         Log.i("cldmind", "MaxviewerThread exit 717");
                         return;
                    case 8:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_USER_LOGOUT);
                         MaxviewerCommunicator.this.activityHandler.obtainMessage(6, errString).sendToTarget();
                         Log.i("cldmind", "MaxviewerThread exit 723");
                         return;
                    case 9:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_DEMO_TIMEOUT);
                         break;
                    default:
                         errString = MaxviewerCommunicator.this.context.getString(R.string.CLD_ERROR_EXCEPTION);
                         break;
               }

               // Results 0, 1, 2 and 4 send message 9 (logged as RECONNECT); every other result
               // sends 5 with its text. For example, ret 3 sends 5 with the invalid-version
               // string, and ret 7 sends 5 with the generic exception string.
               if (ret != 0 && ret != 1 && ret != 2 && ret != 4) {
                    MaxviewerCommunicator.this.activityHandler.obtainMessage(5, errString).sendToTarget();
               } else {
                    Log.i("cldmind", "MaxviewerThread send RECONNECT");
                    MaxviewerCommunicator.this.activityHandler.sendEmptyMessage(9);
               }

               Log.i("cldmind", "MaxviewerThread exit 743");
          }
     }

     /**
      * Publishing this instance in the static field makes it the target of every static callback,
      * replacing any earlier instance.
      */
     public MaxviewerCommunicator(Context context, Handler handler, int connectType) {
          this.context = context;
          this.activityHandler = handler;
          this.connectType = connectType;
          communicator = this;
     }

     private static void DecoderRequestUpdate() {
     }

     /**
      * Tries the decoder's init up to three times and stops at the first attempt that returns 0.
      * On success it records the width and height, sends 34, sets cursorMode, then sends 4. If all
      * three attempts fail, or no decoder is set, nothing is sent and the geometry stays
      * unchanged.
      */
     public static void DecoderInit(int width, int height, int numViewports, int deinterlace, int cursorCapture) {
          Log.e(TAG, "DecoderInit: cursor_capture = " + cursorCapture);
          if (streamDecoder != null) {
               for(int tries = 0; tries < 3; ++tries) {
                    Log.i("cldmind", "DecoderInit init " + tries);
                    if (streamDecoder.init(width, height, numViewports, deinterlace, communicator.context) == 0) {
                         communicator.remoteWidth = width;
                         communicator.remoteHeight = height;
                         communicator.activityHandler.sendEmptyMessage(34);
                         Log.i("cldmind", "cursor capture " + cursorCapture);
                         // Any nonzero cursorCapture value selects mode 1, so cursorMode only ever
                         // holds 0 or 1.
                         if (cursorCapture == 0) {
                              communicator.cursorMode = 0;
                         } else {
                              communicator.cursorMode = 1;
                         }

                         Log.e(TAG, "DecoderInit send CONNECT_SUCCESS");
                         communicator.activityHandler.sendEmptyMessage(4);
                         break;
                    }
               }
          }

     }

     /**
      * Returns null when no decoder is set, so callers must handle a null buffer as well as
      * whatever the decoder returns on timeout.
      */
     public static ByteBuffer DecoderGetInputBuffer(int timeoutUs) {
          ByteBuffer byteBuffer = streamDecoder != null ? streamDecoder.getInputBuffer(timeoutUs) : null;
          return byteBuffer;
     }

     /**
      * Passes only the filled length on; the buffer is the one most recently handed out by
      * DecoderGetInputBuffer.
      */
     public static void DecoderQueueInputBuffer(int inLen) {
          if (streamDecoder != null) {
               streamDecoder.queueInputBuffer(inLen);
          }

     }

     public static void DecoderUninit() {
          Log.e("cldmind", "DecoderUninit");
          if (streamDecoder != null) {
               streamDecoder.uninit();
          } else {
               Log.e("cldmind", "streamDecoder is null");
          }

     }

     private static void InputConnect() {
          communicator.activityHandler.sendEmptyMessage(22);
     }

     /**
      * Only gamepadNumber, leftTrigger and buttonFlags reach the gamepad, and they are passed in
      * that order (trigger before flags); rightTrigger and both thumb values are dropped.
      */
     private static void GamepadNotification(int gamepadNumber, int buttonFlags, int leftTrigger, int rightTrigger, int leftThumbX, int leftThumbY) {
          communicator.gamepad.notification(gamepadNumber, leftTrigger, buttonFlags);
     }

     /**
      * The hot spot, size and hide flag are written before message 25 is sent, so a handler that
      * reads them after receiving it sees this update. The wait has no timeout, and an interrupt
      * ends it silently with the thread's interrupt status cleared.
      */
     private static void OnCursorUpdate(int x, int y, int width, int height, int hideFlag, int flags) {
          communicator.cursorHotSpotx = x;
          communicator.cursorHotSpoty = y;
          communicator.cursorUpdateW = width;
          communicator.cursorUpdateH = height;
          cursorUpdateHideFlag = hideFlag;
          // Block the calling thread until the UI side has handled the cursor update and notifies.
          synchronized(communicator) {
               try {
                    communicator.activityHandler.sendEmptyMessage(25);
                    communicator.wait();
               } catch (InterruptedException e) {
               }

          }
     }

     /**
      * Forwards the position unchanged, together with the communicator's context, to
      * Utils.CldSetCursorPos.
      */
     private static void OnCursorPosSet(int x, int y) {
          Utils.CldSetCursorPos(communicator.context, x, y);
     }

     /**
      * Maps any nonzero mode to 1, the same way DecoderInit does, then sends 29 so the activity
      * can apply the new mode.
      */
     private static void OnCursorModeUpdate(int mode) {
          if (mode == 0) {
               communicator.cursorMode = 0;
          } else {
               communicator.cursorMode = 1;
          }

          communicator.activityHandler.sendEmptyMessage(29);
     }

     /**
      * Only logs the volume; no state changes.
      */
     public static void handlePlaybackVolumeChanged(int volume) {
          Log.e("cldmind", "set volume " + volume);
     }

     /**
      * This and the cldStreamerReq* requests below it, up to cldStreamerReqLogoff and
      * cldStreamerReqMouseSet, are ignored unless connectType is 0 or 2.
      */
     public static void cldStreamerReqAppRun() {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               MaxviewerCommunicator instance = communicator;
               instance.activityHandler.sendEmptyMessage(14);
          }

     }

     public static void cldStreamerReqAppRunOver() {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               MaxviewerCommunicator instance = communicator;
               instance.activityHandler.sendEmptyMessage(15);
          }

     }

     public static void cldStreamerReqAppFullScreen(int fullscreen) {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               // Only the value 1 sends 17; 0 and every other value send 16.
               if (fullscreen == 1) {
                    communicator.activityHandler.sendEmptyMessage(17);
               } else {
                    communicator.activityHandler.sendEmptyMessage(16);
               }
          }

     }

     public static void cldStreamerReqShowInfo(int mode) {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               // Mode 0 sends 24; any other mode sends 23.
               if (mode == 0) {
                    communicator.activityHandler.sendEmptyMessage(24);
               } else {
                    communicator.activityHandler.sendEmptyMessage(23);
               }
          }

     }

     public static void cldStreamerReqShowConnectQrcode(int mode) {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               // Mode 0 sends 27; any other mode sends 26.
               if (mode == 0) {
                    communicator.activityHandler.sendEmptyMessage(27);
               } else {
                    communicator.activityHandler.sendEmptyMessage(26);
               }
          }

     }

     public static void cldStreamerReqDisconnect() {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               MaxviewerCommunicator instance = communicator;
               // Sends the same message 12 that MaxviewerThread sends when autoConnect is set.
               instance.activityHandler.sendEmptyMessage(12);
               Log.e(TAG, "cldStreamerReqDisconnect: ");
          }

     }

     public static void cldStreamerReqAnotherUserLogin() {
          Log.e(TAG, "cldStreamerReqAnotherUserLogin: ");
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               MaxviewerCommunicator instance = communicator;
               // Sends the same message 7 and text that MaxviewerThread sends for result 6.
               String errString = instance.context.getString(R.string.CLD_ERROR_ANOTHER_USER_LOGIN);
               instance = communicator;
               instance.activityHandler.obtainMessage(7, errString).sendToTarget();
          }

     }

     public static void cldStreamerReqLogoff() {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               MaxviewerCommunicator instance = communicator;
               // Sends the same message 6 and text that MaxviewerThread sends for result 8.
               String errString = instance.context.getString(R.string.CLD_ERROR_USER_LOGOUT);
               instance = communicator;
               instance.activityHandler.obtainMessage(6, errString).sendToTarget();
          }

     }

     /**
      * Although this is an instance method, it replaces the static decoder used by every instance
      * and by all the Decoder* callbacks.
      */
     public void streamDecoderSet(StreamDecoder decoder) {
          streamDecoder = decoder;
     }

     public static void cldStreamerReqMouseSet() {
          if (communicator.connectType == 0 || communicator.connectType == 2) {
               // Opens the pointer-speed dialog through this action string using the
               // communicator's context, and only for desktop connect types.
               Intent intent = new Intent("com.android.intent.action.SHOW_POINTERSPEED_DIALOG");
               communicator.context.startActivity(intent);
          }

     }

     /**
      * Asks the native side to disconnect, then waits up to 3000 ms for each worker thread, so the
      * call can block for about 6 seconds in total. A thread still running after its timeout is
      * left running, and an interrupt skips any join not yet done.
      */
     public void disconnect() {
          Log.e(TAG, "ui disconnect start");
          this.ClientDisconnect();

          try {
               if (this.mThread != null) {
                    this.mThread.join(3000L);
               }

               if (this.inputThread != null) {
                    this.inputThread.join(3000L);
               }
          } catch (InterruptedException e) {
          }

          Log.e(TAG, "ui disconnect end");
     }

     /**
      * Same waiting pattern as disconnect, but it starts with ClientDisconnectRequest instead of
      * ClientDisconnect.
      */
     public void disconnect_request() {
          Log.e(TAG, "disconnect request start");
          this.ClientDisconnectRequest();

          try {
               if (this.mThread != null) {
                    this.mThread.join(3000L);
               }

               if (this.inputThread != null) {
                    this.inputThread.join(3000L);
               }
          } catch (InterruptedException e) {
          }

          Log.e(TAG, "disconnect request end");
     }

     /**
      * Unlike the cldStreamerReq* methods above, this one and the two after it send their message
      * (30, 31, 32) whatever connectType holds.
      */
     public static void cldStreamerReqMainClientDisconnect() {
          Log.e("cldmind", "cldStreamerReqMainClientDisconnect");
          communicator.activityHandler.sendEmptyMessage(30);
     }

     public static void cldStreamerReqSecondaryClientCconnect() {
          Log.e("cldmind", "cldStreamerReqSecondaryClientCconnect");
          communicator.activityHandler.sendEmptyMessage(31);
     }

     public static void cldStreamerReqSecondaryClientDisconnect() {
          Log.e("cldmind", "cldStreamerReqSecondaryClientDisconnect");
          communicator.activityHandler.sendEmptyMessage(32);
     }

     /**
      * Sends message 41 unconditionally.
      */
     private static void RecordNotification() {
          Log.d(TAG, "RecordNotification: MSG_get_RECORD_AUDIO");
          communicator.activityHandler.sendEmptyMessage(41);
     }

     public native void AppRun(String appName);

     public native void AppSwitch();

     public native int CldAuthErrorCodeGet();

     public native int CldAuthErrorTypeGet();

     public native int CldAuthResultGet();

     public native int CldAuthSessionStateGet();

     /**
      * The integer result is read only by the two thread classes: 4 has its own handling in both,
      * and MaxviewerThread maps 0 to 9, with 7 and any unlisted code treated as the generic error.
      */
     public native int ClientConnect(String ip, String port, String username, String password, String domain, String caCertPath, String reserved, boolean sound, String usbRules, int width, int height, int refreshRate, boolean flag, int imageQuality, boolean forward, String forwardVmIp, int hwDecoder, int qos, int vmClass, String vmUuid, int connectType, String token);

     public native void ClientDisconnect();

     public native void ClientDisconnectRequest();

     public static native String QRcodeDecrypt(String text);

     public static native String QRcodeEncrypt(String text);

     public native int DriverCursorCpatureCheck();

     public native void DriverCursorCpatureInit();

     public native void DriverCursorCpatureStart();

     public native void DriverCursorCpatureStop();

     public native void DriverCursorCpatureUninit();

     public native void GamepadAdd(int gamepadNumber, int vendorId, int productId);

     public native void GamepadDS4(int gamepadNumber, int buttonFlags, int leftTrigger, int rightTrigger, int leftThumbX, int leftThumbY, int rightThumbX, int rightThumbY, int extra);

     public native void GamepadRemove(int gamepadNumber);

     public native void GamepadXbox360(int gamepadNumber, int buttonFlags, int leftTrigger, int rightTrigger, int leftThumbX, int leftThumbY, int rightThumbX, int rightThumbY);

     public native void KeyEvent(boolean down, int keyCode, boolean shift, boolean ctrl, boolean alt);

     public native int LatencyTestGet();

     public native void LatencyTestStart();

     public native void LatencyTestStop();

     public native void MonitorConfigUpdate(int width, int height);

     public native int MouseAbsoluteEvent(int x, int y, int buttons);

     public native int MouseRelativeEvent(int dx, int dy, int buttons);

     public static native void RenderStream();

     public static void RenderStreamFrame(StreamDecodeFrame frame) {
     }

     public static native void RenderStreamInit();

     public static native void RenderStreamUninit();

     public static native String RemoteDesktopQRcodeGet();

     public native void StreamerCursorCapture(int enable);

     public native void StreamerRestart(int mode);

     public native void StreamerSetDisplayClientUuid(String uuid);

     public native void StreamerSetUserUuid(String uuid);

     public native void StreamerShowQRcode();

     public native void StreamerShowUI();

     public native void UpdateCursorBitmap(Bitmap bitmap, int hotSpotX, int hotSpotY, int width, int height);

     /**
      * Chooses tvMode and vrMode, sets the requested remote size and a refresh rate of 60, turns
      * sound on, then copies the address, credentials, quality and uuid from the bean. For
      * example, a pad with BigToSmall false gets tvMode true, and aspect code 3 then gives
      * 1920x1280.
      */
     public void init(ConnectParseBean bean) {
          int aspectRatioScreen;
          // The VR check comes first, so a device that passes both isVR and isPad is handled as
          // VR, with tvMode true.
          if (Utils.isVR(this.context)) {
               this.vrMode = true;
               tvMode = true;
          } else if (Utils.isPad(this.context)) {
               this.vrMode = false;
               if (BigToSmall) {
                    tvMode = false;
               } else {
                    tvMode = true;
               }
          } else {
               this.vrMode = false;
               tvMode = false;
          }

          aspectRatioScreen = Utils.isAspectRatioScreen(this.context);
          // Aspect codes outside 1 to 6 fall back to 1920x1080, the same size as code 5.
          if (tvMode) {
               if (1 == aspectRatioScreen) {
                    this.remoteWidth = 1920;
                    this.remoteHeight = 1728;
               } else if (2 == aspectRatioScreen) {
                    this.remoteWidth = 2048;
                    this.remoteHeight = 1536;
               } else if (3 == aspectRatioScreen) {
                    this.remoteWidth = 1920;
                    this.remoteHeight = 1280;
               } else if (4 == aspectRatioScreen) {
                    this.remoteWidth = 1920;
                    this.remoteHeight = 1200;
               } else if (5 == aspectRatioScreen) {
                    this.remoteWidth = 1920;
                    this.remoteHeight = 1080;
               } else if (6 == aspectRatioScreen) {
                    this.remoteWidth = 1920;
                    this.remoteHeight = 1010;
               } else {
                    this.remoteWidth = 1920;
                    this.remoteHeight = 1080;
               }
          } else {
               // Expects a string of the form width "x" height: "1280x720" gives 1280 and 720. A
               // string without "x" or with non-numeric parts throws an exception out of init.
               String[] res = Utils.getDefaultScreen(this.context).split("x");
               this.remoteWidth = Integer.parseInt(res[0]);
               this.remoteHeight = Integer.parseInt(res[1]);
          }

          this.refreshRate = 60;
          Log.i(TAG, "tvMode " + tvMode);
          Log.i(TAG, "vrMode " + this.vrMode);
          Log.i(TAG, "bigToSmall " + BigToSmall);
          Log.i(TAG, "screen size " + this.remoteWidth + "*" + this.remoteHeight + "@" + this.refreshRate);
          this.sound = true;
          // With no forward address, the client connects straight to bean.ip on port 5701.
          // Otherwise it connects to the forward address and port, and bean.ip is passed as
          // forward_vm_ip.
          if (StringUtils.isEmpty(bean.forwardAddress)) {
               this.forward = false;
               this.forward_vm_ip = "";
               this.connect_ip = bean.ip;
               this.connect_port = "5701";
          } else {
               this.forward = true;
               this.forward_vm_ip = bean.ip;
               this.connect_ip = bean.forwardAddress;
               this.connect_port = bean.forwardPort;
               Log.e(TAG, " 开启转发，ip - " + this.forward_vm_ip);
               Log.e(TAG, "开启转发，端口 " + this.connect_port);
          }

          this.username = bean.username;
          // Null credentials become empty strings so ClientConnect always receives non-null
          // username and password; domain, by contrast, is always passed as null.
          if (this.username == null) {
               this.username = "";
          }

          this.password = bean.password;
          if (this.password == null) {
               this.password = "";
          }

          this.domain = null;
          this.usbrules = "\n";
          // An empty quality defaults to 5; a non-numeric value makes parseInt throw out of init.
          if (StringUtils.isEmpty(bean.quality)) {
               this.imageQuality = 5;
          } else {
               this.imageQuality = Integer.parseInt(bean.quality);
          }

          this.qos = 0;
          this.vm_class = 0;
          this.vm_uuid = bean.uuid;
     }

     /**
      * communicator is re-pointed here so callbacks during this session reach this instance.
      * Calling connect twice starts a second thread and replaces the field, and disconnect then
      * joins only the newest thread.
      */
     public void connect() {
          communicator = this;
          if (this.connectType != 0 && this.connectType != 2) {
               this.inputThread = new MaxviewerInputThread();
               this.inputThread.start();
          } else {
               this.mThread = new MaxviewerThread();
               this.mThread.start();
          }

     }

     /**
      * The helpers are built with the static communicator, not with this, so they bind to
      * whichever instance was set last. A connectType outside 0, 1 and 2 creates no helpers, and
      * in VR mode no USB helper is created.
      */
     public void initDevice() {
          if (this.connectType != 0 && this.connectType != 2) {
               if (this.connectType == 1) {
                    this.gesturesSimple = new MaxviewerGesturesSimple(communicator);
                    this.gamepad = new MaxviewerGamepad(communicator);
                    this.gamepad.inputDeviceMonitorStart();
               }
          } else {
               this.pointer = new MaxviewerPointer(communicator);
               this.keyboard = new MaxviewerKeyboard(communicator);
               this.gamepad = new MaxviewerGamepad(communicator);
               this.gamepad.inputDeviceMonitorStart();
               if (!this.vrMode) {
                    this.usb = new MaxviewerUsb(communicator);
               }
          }

     }

     /**
      * Only the gamepad's device monitor is stopped; gamepad stays null, and so is skipped, when
      * initDevice created none.
      */
     public void uninitDevice() {
          if (this.gamepad != null) {
               this.gamepad.inputDeviceMonitorStop();
          }

     }

     /**
      * Decides which thread connect starts and which helpers initDevice creates, so it must be
      * called before those methods to take effect.
      */
     public void setConnectType(int com_type) {
          this.connectType = com_type;
     }
}
