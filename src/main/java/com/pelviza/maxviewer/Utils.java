/*
 * Static helpers for dialogs and toasts, network lookups (IP, MAC, ping), power actions through
 * PowerManager or reflection, and display probes (refresh rate, size class, aspect ratio).
 * showMessage and showMessageChoice share one static alert reference, and AlertDismiss clears it
 * before a new alert takes its place. getMacAddress tries four sources in order and stops at the
 * first non-null result. isAspectRatioScreen sorts the display into a bucket from 1 to 7, which
 * getDefaultScreen maps to an entry in constants. Many helpers catch exceptions and return a
 * fallback such as "", null, 0 or false instead of throwing.
 */
package com.pelviza.maxviewer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.manager.ToastManager;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.ShellUtils;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** @noinspection deprecation*/
public class Utils {
	
	
	/**
	 * Builds a non-cancelable Yes/No dialog. If the context is an Activity that is already
	 * finishing, nothing is shown and neither listener ever runs.
	 */
	public static void showYesNoPrompt(Context _context, String _title, String _message, DialogInterface.OnClickListener _onYes,
			DialogInterface.OnClickListener _onNo) {		
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(_title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(_message);
		builder.setCancelable(false);
		builder.setPositiveButton("Yes", _onYes);
		builder.setNegativeButton("No", _onNo);
		if (!(_context instanceof Activity) || !((Activity) _context).isFinishing()) {
			AlertDialog alert = builder.create();
			alert.show();
		}		
	}	
	
	/**
	 * Throws instead of returning null, so getMemoryInfo and other callers can use the result
	 * without a null check.
	 */
	public static ActivityManager getActivityManager(Context _context) {
		ActivityManager r = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		if (r == null)
			throw new UnsupportedOperationException("Could not retrieve ActivityManager");
		return r;
	}

	/**
	 * Fills a fresh MemoryInfo through the ActivityManager. An unavailable service surfaces as
	 * UnsupportedOperationException from getActivityManager.
	 */
	public static ActivityManager.MemoryInfo getMemoryInfo(Context _context) {
		ActivityManager.MemoryInfo r = new ActivityManager.MemoryInfo();
		getActivityManager(_context).getMemoryInfo(r);
		return r;
	}

	/**
	 * One intent is built when the class loads and is reused on every call. If no installed app
	 * handles ACTION_VIEW for its URI, startActivity throws ActivityNotFoundException.
	 */
	private static final Intent docIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://code.google.com/p/android-vnc-viewer/wiki/Documentation"));
	public static void showDocumentation(Context _context) {		
		_context.startActivity(docIntent);		
	}
	
	private static int nextNoticeID = 0;
	/**
	 * Pre-increment makes the first call return 1 and each later call one more. The count lives in
	 * a static field and restarts with the process.
	 */
	public static int nextNoticeID() {
		return ++nextNoticeID;
	}
	
	/**
	 * The context must be an Activity: showMessage casts it at once, and pressing the acknowledge
	 * button finishes that activity.
	 */
	public static void showDialog(Context _context, String _title, String _message) {
		showMessage(_context, _title, _message, android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				((Activity)_context).finish();
			}
		});
	}
	
	/**
	 * The single alert tracked by showMessage and showMessageChoice. AlertDismiss resets it to
	 * null.
	 */
	private static AlertDialog alert = null;
	/**
	 * Any dismiss failure is only logged. The finally block clears the reference in every case, so
	 * a later call never touches the same dialog again.
	 */
	public static void AlertDismiss()
	{
		if (null != alert){
			try {
				alert.dismiss();
			} catch (IllegalArgumentException e) {
				Log.e("cld","AlertDismiss failed 1");
			} catch (Exception e) {
				Log.e("cld","AlertDismiss failed 2");
			}
			finally {
				alert = null;
			}
		}
	}
			
	/**
	 * The context is cast to Activity without a check, so any other Context throws
	 * ClassCastException here. The previous alert is dismissed only while the activity is neither
	 * finishing nor destroyed; the new alert replaces the reference either way.
	 */
	public static void showMessage(Context _context, String _title, String _message, int _icon, DialogInterface.OnClickListener _onDismiss) {
		if (((Activity) _context).isFinishing() == false
				&& ((Activity) _context).isDestroyed() != true){
			
			AlertDismiss();
		}
		alert = new AlertDialog.Builder(_context).setPositiveButton(_context.getString(R.string.info_acknowledged), _onDismiss).create();
		alert.setTitle(_title);
		// The message is parsed as HTML, so tags in it render as markup and a plain '<' or '&' is
		// read as markup too.
		alert.setMessage(Html.fromHtml(_message));			
		alert.setCancelable(false);
		alert.setIcon(_icon);
		// When the activity is finishing, the alert is still created and tracked but never
		// displayed.
		if (_context instanceof Activity) {
			if (!((Activity) _context).isFinishing()) {
				alert.show();
			}			
		}
	}
	
	/**
	 * Unlike showMessage, this dialog is cancelable and has a Cancel button with no listener, so
	 * cancelling just closes it. It always dismisses the tracked alert first, and it accepts a
	 * non-Activity context.
	 */
	public static void showMessageChoice(Context _context, String _title, String _message, int _icon, DialogInterface.OnClickListener _onDismiss) {
		{			
			AlertDismiss();
			alert = new AlertDialog.Builder(_context).setPositiveButton(_context.getString(R.string.info_acknowledged), _onDismiss).setNegativeButton(_context.getString(R.string.info_cancel), null).create();
			alert.setTitle(_title);
			alert.setMessage(Html.fromHtml(_message));			
			alert.setCancelable(true);
			alert.setIcon(_icon);
			if (!(_context instanceof Activity) || !((Activity) _context).isFinishing()) {
				alert.show();
			}
		}
	}
	

	/**
	 * setCustomPointerIcon is not in the public InputManager API, so it is looked up by
	 * reflection. Where the method is absent or fails, the exception is swallowed and nothing
	 * happens.
	 */
	public static void CldSetIcon(Context context,Bitmap bitmap, float hotSpotX, float hotSpotY)
	{
		try {
			InputManager mIm =(InputManager)context.getSystemService(Context.INPUT_SERVICE);
			Method mSetCustomPointerIcon=InputManager.class.getMethod("setCustomPointerIcon", Bitmap.class, float.class, float.class);
			mSetCustomPointerIcon.invoke(mIm, bitmap, hotSpotX, hotSpotY);
		} catch ( Exception e) {
		}
	}

	/**
	 * Uses the same reflective pattern for setCustomPointerPos, looked up on the runtime class of
	 * the service. Failures are logged at info level and never thrown.
	 */
	public static void CldSetCursorPos(Context context,float x, float y)
	{
		try {
			InputManager mIm =(InputManager)context.getSystemService(Context.INPUT_SERVICE);
			Method mSetCustomPointerPos=mIm.getClass().getMethod("setCustomPointerPos", float.class, float.class);
			mSetCustomPointerPos.invoke(mIm,x,y);
		}
		catch (Exception e){
			Log.i("cldmind","CldSetCursorPos Exception " + e.toString());
		}
	}

	public static void toastShow(Context context,String strMsg)
	{
		// The toast view is reached through getView(). A null view skips the alpha and text-size
		// steps.
		Toast toast = Toast.makeText(context,strMsg,Toast.LENGTH_LONG);
		// An alpha of 200 out of 255 leaves the toast background about 78% opaque.
		try {
			toast.getView().getBackground().setAlpha(200);//0~255透明度值
		}catch (Exception e)
		{

		}
		//设置字体大小
		if (toast.getView() != null) {
			TextView v = toast.getView().findViewById(android.R.id.message);
			// The value is in scaled pixels, the default unit of TextView.setTextSize(float).
			v.setTextSize(19);//你要设置的大小
		}

		toast.show();//显示土司

	}

	/**
	 * Works like toastShow but uses 25sp text and anchors the toast to the bottom-right corner
	 * with no offset.
	 */
	public static void toastShowCenter(Context context,String strMsg)
	{
		Toast toast = Toast.makeText(context,strMsg,Toast.LENGTH_LONG);
		// The try block absorbs a missing toast view or background, so the toast still shows with
		// its default look.
		try {
			toast.getView().getBackground().setAlpha(200);//0~255透明度值
		}catch (Exception e)
		{

		}
		//设置字体大小
		if (toast.getView() != null) {
			TextView v = toast.getView().findViewById(android.R.id.message);
			v.setTextSize(25);//你要设置的大小
		}

		toast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
		toast.show();//显示土司

	}

	/**
	 * Shows an indeterminate dialog that the back key can cancel but a touch outside cannot. On
	 * cancel it shows toastFail as a long toast when it is non-null, then runs onCancelCallback,
	 * which must not be null or the cancel handler throws NullPointerException.
	 */
	public static ProgressDialog progressDialogShow(final Context context, String title, String message, final String toastFail, final Runnable onCancelCallback)
	{
		ProgressDialog mDialog=ProgressDialog.show(context,   //context
				title,            //标题
				message, //内容
				true,            //设置是否显示进度
				true,           //设置是否可以按退回按键取消
				new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						if (toastFail != null)
							ToastManager.showLongToast(toastFail);
						onCancelCallback.run();
					}
				});        //监听cancel事件
		mDialog.setCanceledOnTouchOutside(false);
		return mDialog;
	}

	/**
	 * Safe to call with null or with a dialog that is already gone; it acts only on a dialog that
	 * is still showing.
	 */
	public static void progressDialogDismiss(ProgressDialog mDialog)
	{
		if(mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
	/**
	 * byte[]转16进制
	 */
	public static String toHexString(byte[] b) {
		final String STRS = ":";
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		// The buffer has no slot for the omitted trailing colon. An empty array gives "".
		if (b.length == 0) {
			return "";
		}
		// Each byte takes two hex digits plus a colon, except the last byte, which has no colon,
		// so n bytes need 3n-1 chars. For {0x0A, 0xFF} the loop writes "0A:" and the tail writes
		// "FF", giving "0A:FF".
		char[] hexChars = new char[b.length * 3 - 1];
		int i = 0;
		for ( i = 0; i < b.length - 1; i++) {
			// Masking with 0xFF turns the signed byte into the range 0..255, so -1 becomes 255 and
			// maps to "FF" instead of a negative index.
			int v = b[i] & 0xFF;
			hexChars[i * 3] = hexArray[v / 16];
			hexChars[i * 3 + 1] = hexArray[v % 16];
			hexChars[i * 3 + 2] = STRS.charAt(0);
		}
		// After the loop, i equals length-1, so this writes the last byte without a trailing
		// colon.
		int v = b[i] & 0xFF;
		hexChars[i * 3] = hexArray[v / 16];
		hexChars[i * 3 + 1] = hexArray[v % 16];
		return new String(hexChars);
	}

	/**
	 * 获取IP地址
	 */
	public static String getIpAddress(boolean useIPv4) {
		// Walks the interfaces and their addresses in enumeration order and returns the first
		// non-loopback address of the requested family. Any exception, or no match at all, yields
		// an empty string.
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						// Only the IPv6 text form contains a colon, so an address without one is
						// treated as IPv4.
						boolean isIPv4 = sAddr.indexOf(':')<0;
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								// For "fe80::1%wlan0", the text before '%' is kept and
								// upper-cased, giving "FE80::1".
								return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * 特定网卡地址
	 *
	 */
	public static String getIpByInterface(String ethName, boolean useIPv4){
		// Uses the same selection as getIpAddress, limited to interfaces named exactly ethName. It
		// returns null, not "", when the interface is down or missing, when it has no matching
		// address, or when an error occurs.
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (intf.getName().equals(ethName)){
					// Finding the named interface down ends the search immediately with null.
					if (!intf.isUp()){
						return null;
					}
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
					for (InetAddress addr : addrs) {
						if (!addr.isLoopbackAddress()) {
							String sAddr = addr.getHostAddress();
							boolean isIPv4 = sAddr.indexOf(':')<0;
							if (useIPv4) {
								if (isIPv4)
									return sAddr;
							} else {
								if (!isIPv4) {
									int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
									return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
								}
							}
						}
					}
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}
	/**
	 * Runs one ping with a 2-second deadline and waits for it to finish. A zero exit status whose
	 * output contains both "icmp_seq" and "ttl" returns 0, and a non-zero exit status returns -1.
	 */
	public static int pingIpAddress(String ipAddress) {
		Process p = null;
		BufferedReader in = null;
		try {
			p = Runtime.getRuntime().exec("ping -c 1 -w 2 "+ipAddress);
			// ping的状态
			int status = p.waitFor();
			if (status == 0) {
				InputStream input = p.getInputStream();
				in = new BufferedReader(new InputStreamReader(input));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = in.readLine()) != null){
					buffer.append(line);
				}

				// The reply is confirmed only when both markers appear somewhere in the joined
				// output lines.
				if (buffer.toString().contains("icmp_seq") && buffer.toString().contains("ttl")) {
					if (in != null) {
						in.close();
					}

					p.destroy();
					return 0;
				}

			} else {
				Log.e("IP", "connect "+ipAddress + " failed");
				p.destroy();

				return -1;

			}
		} catch (Exception e) {
			Log.e("IP", "exception "+e.toString());
		}

		// Cleanup for paths that did not return early: the reader is closed and the process is
		// destroyed.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (p != null) {
			p.destroy();
		}

		return 0;
	}

	/**
	 * Identical to pingIpAddress except for the log tag.
	 */
	public static int pingIpAddress2(String ipAddress) {
		Process p = null;
		BufferedReader in = null;
		try {
			p = Runtime.getRuntime().exec("ping -c 1 -w 2 "+ipAddress);
			// ping的状态
			int status = p.waitFor();
			if (status == 0) {
				InputStream input = p.getInputStream();
				in = new BufferedReader(new InputStreamReader(input));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				while ((line = in.readLine()) != null){
					buffer.append(line);
				}

				if (buffer.toString().contains("icmp_seq") && buffer.toString().contains("ttl")) {
					if (in != null) {
						in.close();
					}

					p.destroy();
					return 0;
				}

			} else {
				Log.e("IP_2", "connect "+ipAddress + " failed");
				p.destroy();

				return -1;

			}
		} catch (Exception e) {
			Log.e("IP_2", "exception "+e.toString());
		}

		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (p != null) {
			p.destroy();
		}
		return 0;
	}

	public static void systemReboot(Context ctx){
		//需要权限 <uses-permission android:name="android.permission.REBOOT" />
		Log.e("cldmind","Reboot");
		// A SecurityException from reboot is not caught here and reaches the caller.
		PowerManager pManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		//重启 传入null为普通重启，传入recovery为重启到recovery界面
		pManager.reboot(null);
	}
	public static void systemStandby(Context ctx){
		Log.e("cldmind","Standby");
		PowerManager pManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
	}
	public static void systemWakeUp(Context ctx){
		Log.e("cldmind","WakeUp");
		PowerManager pManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
	}
	/**
	 * Reaches the power service through reflection: ServiceManager.getService("power") supplies
	 * the binder, IPowerManager.Stub.asInterface wraps it, and shutdown(false, true) is then
	 * invoked. Any failure, including a missing permission, is logged and swallowed.
	 */
	public static void systemShutdown(Context ctx){
		//需要系统权限
		Log.e("cldmind","Shutdown");
		try {
			Class<?> smClass = Class.forName("android.os.ServiceManager");
			Method getIServiceMgr = smClass.getMethod("getService", String.class);
			Object powerObj = getIServiceMgr.invoke(null, "power");
			Class<?> ipClass = Class.forName("android.os.IPowerManager$Stub");
			Method asInterface = ipClass.getMethod("asInterface", IBinder.class);
			Object ipObj = asInterface.invoke(null, powerObj);
			Method shutdown = ipObj.getClass().getMethod("shutdown", boolean.class, boolean.class);
			shutdown.invoke(ipObj,false, true);
		} catch (Exception e) {
			Log.e("cldmind", e.toString(), e);
		}
	}

	/**
	 * Tries Wi-Fi connection info, the wlan0 interface, the interface of the first IPv4 address,
	 * and finally a shell read, in that order. If all four fail, it returns a fixed literal, so
	 * the result is never null. The two interface-based sources produce lower-case hex, while the
	 * others return the text as they receive it.
	 */
	public static String getMacAddress() {
		String strMac = null;

		strMac = getMacAddressByWifiInfo();
		if (null != strMac) {
			Log.i("cldmind", "1 mac :" + strMac);
			return strMac;
		}

		strMac = getMacAddressByNetworkInterface();
		if (null != strMac) {
			Log.i("cldmind", "2 mac : " + strMac);
			return strMac;
		}

		strMac = getMacAddressByInetAddress();
		if (null != strMac) {
			Log.i("cldmind","3 mac : " + strMac);
			return strMac;
		}

		strMac = getMacAddressByFile();
		if (null != strMac) {
			Log.i("cldmind","4 mac : " + strMac);
			return strMac;
		}
		Log.e("cldmind","5 mac : " + "11:22:33:44:55:66");

		return "11:22:33:44:55:66";
	}

	/**
	 * Reads through the application context of MyApplication. A MAC equal to the rejected literal
	 * counts as unavailable, so the next source is tried.
	 */
	private static String getMacAddressByWifiInfo() {
		try {
			final WifiManager wifi = (WifiManager)MyApplication.getInstance().
					getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (null != wifi) {
				WifiInfo info = wifi.getConnectionInfo();
				if (null != info && !"02:00:00:00:00:00".equals(info.getMacAddress())) {
					return info.getMacAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getMacAddressByNetworkInterface() {
		try {
			List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : nis) {
				// Only an interface named wlan0, in any letter case, is considered.
				if (ni != null && ni.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = ni.getHardwareAddress();
					if (macBytes != null && macBytes.length > 0) {

						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							res1.append(String.format("%02x:",b));
						}
						// Each byte is formatted as "%02x:" and the final colon is cut off, so
						// {0x00, 0x1A} gives "00:1a".
						return res1.substring(0, res1.length() - 1);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Finds the interface that owns the address from getInetAddress and formats its hardware
	 * address the same way as the wlan0 path. Returns null when there is no such address or
	 * hardware address.
	 */
	private static String getMacAddressByInetAddress() {
		try {
			InetAddress inetAddress = getInetAddress();
			if(inetAddress != null) {
				NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddress);
				if (ni != null) {
					byte[] macBytes = ni.getHardwareAddress();
					if (macBytes != null && macBytes.length > 0) {
						StringBuilder res1 = new StringBuilder();
						for (byte b : macBytes) {
							res1.append(String.format("%02x:",b));
						}
						return res1.substring(0, res1.length() - 1);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first non-loopback IPv4 address found on an interface that is up, skipping
	 * interfaces that are down. Returns null if there is none or on SocketException.
	 */
	private static InetAddress getInetAddress(){
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				if ( !intf.isUp() )
					continue;
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(':')<0)
					{
						return inetAddress;
					}
				}
			}
		}
		catch (SocketException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * First reads the wifi.interface system property to get the interface name, then reads that
	 * interface's address file under /sys/class/net. Each step must exit with 0, and the final
	 * output must be non-empty.
	 */
	private static String getMacAddressByFile() {
		ShellUtils.CommandResult result = ShellUtils.execCmd("getprop wifi.interface", false);
		if (result.result == 0) {
			String name = result.successMsg;
			if (name != null) {
				result = ShellUtils.execCmd("cat /sys/class/net/" + name + "/address", false);
				if (result.result == 0) {
					if (result.successMsg != null && result.successMsg.length() > 0) {
						return result.successMsg;
					}
				}
			}
		}
		return null;
	}

	public static void rebootVernier(){
		Log.e("cldmind","reboot Vernier");
		Context context= MyApplication.getInstance();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(launchIntent);
	}

	/**
	 * Reads the first line of the display connector's mode file: the DP connector on one specific
	 * model, HDMI otherwise. The rate is the text after the first 'p', so "1920x1080p60" yields
	 * 60.
	 */
	public static int getDisplayRefreshRate( ) {
		Process process = null;
		InputStreamReader ir = null;
		BufferedReader input = null;
		String str = "";
		String mode =null;
		try {
			if (android.os.Build.MODEL.equals("Vega8")) {
				process = Runtime.getRuntime().exec("cat /sys/class/drm/card0-DP-1/mode");
			}
			else {
				process = Runtime.getRuntime().exec("cat /sys/class/drm/card0-HDMI-A-1/mode");
			}
			ir = new InputStreamReader(process.getInputStream());
			input = new LineNumberReader(ir);

			// The loop ends on the first line read or at end of stream, so only the first line is
			// ever used.
			while (str != null) {
				str = input.readLine();
				if(str != null){
					mode = str.trim();
					break;
				}
			}
			if(mode == null){
				return 0;
			}


			String[] hz = mode.split("p");
			// A mode with no 'p', or with nothing after it, splits into a single part and yields
			// 0.
			return hz != null&& hz.length >=2?Integer.parseInt(hz[1]):0;
		} catch (IOException e) {
		}
		return 0;
	}
	//判断屏幕是否是pad
	public static boolean isPad(Context context) {
		// Masks out the screen size bucket from screenLayout, so both LARGE and XLARGE count as a
		// pad.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	//判断是否tv
	public static boolean isTV(Context context) {
		// True only for the television UI mode type; normal, desk, car and other modes return
		// false.
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		return  uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean isVR(Context context){
		return false;
	}

	// a screen diagonal of at least 7 inches counts as a tablet
	public static boolean isTablet(Context ctx) {
		Display display = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Width and height in inches are pixels divided by dpi on each axis. A 1200x1920 panel at
		// 240 dpi gives 5 by 8 inches, a diagonal of about 9.43, so it counts as a tablet.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		Log.e("utiils", "screenInches 宽(像素)=   " + dm.widthPixels);
		Log.e("utiils", "screenInches 高(像素) =   " + dm.heightPixels);
		Log.e("utiils", "screenInches 宽=   " + (dm.widthPixels / dm.xdpi));
		Log.e("utiils", "screenInches 高 =   " + (dm.heightPixels / dm.ydpi));
		Log.e("utiils", "screenInches 尺寸 =   " + screenInches);
		if (screenInches >= 7.0) {
			return true;
		}
		return false;
	}

	/**
	 * Reads vendor desktop-mode fields by reflection and compares the static
	 * SEM_DESKTOP_MODE_ENABLED constant with this configuration's semDesktopModeEnabled. Where
	 * these fields do not exist, the exception is ignored and the result is false.
	 */
	public static boolean isSamsungDex(Context ctx){ // Desktop Experience 三星
		Configuration config = ctx.getResources().getConfiguration(); // 桌面模式
		try {
			Class<?> confCls = config.getClass(); //桌面模式启用 Desktop mode enabled //当前桌面模式 Current desktop mode
			if(confCls.getField("SEM_DESKTOP_MODE_ENABLED").getInt(confCls) == confCls.getField("semDesktopModeEnabled").getInt(config)){
				Log.i("cldmind","Samsung Dex");
				return true;
			}
		} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e){//ignored
		}
		return false;
	}

	/**
	 * Compares str with the class name of the top activity in the most recent task.
	 * getRunningTasks is deprecated and, on newer Android versions, reports only the caller's own
	 * tasks. When the list is empty, only an empty str matches.
	 */
	public static boolean getTopApp(Context context,String str)  {
		String currentActivityPN = "";
		ActivityManager activityManager = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
		if (runningTaskInfoList != null&&!runningTaskInfoList.isEmpty()) {
			ComponentName cn = runningTaskInfoList.get(0).topActivity;
			currentActivityPN = cn.getClassName();
		}
		if(str.equals(currentActivityPN)){
			return true;
		}
		return false;
	}

	/**
	 * Uses the real display size, including system decoration areas, and the context must be an
	 * Activity. A width-to-height ratio up to 1.5 counts as 4:3, so 1024x768 (1.33) returns true
	 * and 1920x1080 (1.78) returns false.
	 */
	public static boolean isAspectRatio4to3(Context context) {
		//获取分辨率
		Display defaultDisplay = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay();
		Point point = new Point();
		defaultDisplay.getRealSize(point);
		Log.i("cldmind", "display size " + point.x + "*" + point.y);
		float AspectRatio =	1.0f* point.x / point.y;
		Log.i("cldmind", "AspectRatio " + AspectRatio );
		if (AspectRatio <= 1.5f){
			Log.i("cldmind", "AspectRatio 4:3"  );
			return true;
		} else {
			Log.i("cldmind","AspectRatio 16:9"   );
			return false;
		}

	}

	/**
	 * Sorts the display's width-to-height ratio into buckets 1 to 7, whose reference ratios are
	 * 1.1, 1.3, 1.5, 1.6, 1.7, 1.9 and 2.4. The context must be an Activity.
	 */
	public static int isAspectRatioScreen(Context context) {
		int result = 1;
		//获取分辨率
		Display defaultDisplay = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay();
		Point point = new Point();
		defaultDisplay.getRealSize(point);
		Log.i("cldmind", "display size " + point.x + "*" + point.y);
		float AspectRatio = 0;
		if(MaxviewerCommunicator.tvMode){
			AspectRatio = 1.0f*point.x/point.y;
			Log.i("cldmind", "x/y   x="+1.0f*point.x+", y="+point.y );
		}else{
			// Outside TV mode, the pixel equivalent of 90dp, as computed by StringUtils.dip2px, is
			// taken off the width before dividing.
			AspectRatio =	1.0f*(point.x - StringUtils.dip2px(context, 90))  / point.y;
			Log.i("cldmind", "x/y   x="+1.0f*(point.x - StringUtils.dip2px(context, 90))+", y="+point.y );
		}

		Log.i("cldmind", "AspectRatio " + AspectRatio );

		if (AspectRatio == 1.1f) {
			Log.i("cldmind", "AspectRatio 10/9"  );
		} else 	if (AspectRatio == 1.3f) {
			Log.i("cldmind", "AspectRatio 4/3"  );
			result = 2;
		} else 	if (AspectRatio == 1.5f) {
			Log.i("cldmind", "AspectRatio 3/2");
			result = 3;
		} else 	if (AspectRatio == 1.6f) {
			Log.i("cldmind","AspectRatio 16/10");
			result = 4;
		} else 	if (AspectRatio == 1.7f) {
			Log.i("cldmind","AspectRatio 16/9");
			result = 5;
		} else 	if (AspectRatio == 1.9f) {
			Log.i("cldmind","AspectRatio 19/10");
			result = 6;
		} else 	if (AspectRatio == 2.4f) {
			Log.i("cldmind","AspectRatio 22/9");
			result = 6;
		} else {//10/9  4/3  3/2  16/10 16/9  19/10  22/9?
			// Nearest-reference search: result starts at 1 with its distance to 1.1, and each
			// later reference wins only if it is strictly closer, so a tie keeps the lower bucket.
			// For 1920x1080 in TV mode the ratio is 1.778; 1.7 is 0.078 away against 0.122 for
			// 1.9, so the result is 5.
			float a =Math.abs( AspectRatio -1.1f);
			float min= a;
			if(min > Math.abs( AspectRatio -1.3f )){
				result = 2;
				min=Math.abs( AspectRatio -1.3f);
			}
			if(min > Math.abs( AspectRatio -1.5f)){
				result = 3;
				min=Math.abs( AspectRatio -1.5f);
			}
			if(min > Math.abs( AspectRatio -1.6f)){
				result = 4;
				min=Math.abs( AspectRatio -1.6f);
			}
			if(min > Math.abs( AspectRatio -1.7f)){
				result = 5;
				min=Math.abs( AspectRatio -1.7f);
			}
			if(min > Math.abs( AspectRatio -1.9f)){
				result = 6;
				min=Math.abs( AspectRatio -1.9f);
			}
			if(min > Math.abs( AspectRatio -2.4f)){
				result = 7;
				min=Math.abs( AspectRatio -2.4f);
			}

			Log.i("cldmind", "AspectRatio 更接近 " +result  );

		}

		return result;
	}

	/**
	 * Maps the bucket from isAspectRatioScreen to the second entry of the matching SCREEN_REMO
	 * array. Any other bucket value returns "".
	 */
	public static String getDefaultScreen(Context context){
		int ratinoScreen = isAspectRatioScreen(context);
		if(1 == ratinoScreen){
			return constants.SCREEN_REMO_1[1];
		}

		if(2 == ratinoScreen){
			return constants.SCREEN_REMO_2[1];
		}

		if(3 == ratinoScreen){
			return constants.SCREEN_REMO_3[1];
		}

		if(4 == ratinoScreen){
			return constants.SCREEN_REMO_4[1];
		}
		if(5 == ratinoScreen){
			return constants.SCREEN_REMO_5[1];
		}
		if(6 == ratinoScreen){
			return constants.SCREEN_REMO_6[1];
		}
		if(7 == ratinoScreen){
			return constants.SCREEN_REMO_7[1];
		}

		return "";
	}
}
