/*
 * Bridges locally attached USB HID devices to a remote session in one of two modes chosen by
 * start. In mouse mode each matching device gets a thread that hands it to native redirect code,
 * along with the host, port, VM address and VM id read from the communicator. In keyboard mode a
 * thread reads the device's input reports itself and turns them into communicator.KeyEvent calls
 * through a HID-usage table. Devices come from the device list read in start and from attach
 * broadcasts; both paths filter by interface class, then either start a thread at once or ask for
 * permission, whose answers arrive at UsbPermissionReceiver. Running threads are kept in two lists
 * so stop, pause and detach can end them, and pause parks their devices for resume to restart. The
 * constructor must run before start, since it creates the lists, the UsbManager and the permission
 * PendingIntent.
 */
package com.pelviza.maxviewer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The public entry points start, stop, pause and resume are synchronized on this object; the
 * receivers and worker threads reach the same lists and flags through the inner classes.
 */
public class MaxviewerUsb
{
	/**
	 * Action of the permission result broadcast; the PendingIntent built in the constructor
	 * carries it and UsbPermissionReceiver filters on it, so all three must agree.
	 */
	private static final String ACTION_USB_PERMISSION = "com.pelviza.maxviewer.USB_PERMISSION";

	private String TAG = "MaxviewerUsb";

	//鼠标重定向还是键盘重定向，true为鼠标重定向，false为键盘重定向
	private boolean mouseRedirect = true;

	/**
	 * Built once in the constructor and reused for every requestPermission call, so every
	 * permission answer lands in UsbPermissionReceiver.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Source of the connection settings read in the constructor, and the receiver of every
	 * translated key event in keyboard mode.
	 */
	MaxviewerCommunicator communicator;

	/**
	 * The communicator's context cast to Activity; used to register and unregister receivers and
	 * to reach the USB service.
	 */
	Activity activity;

	private UsbManager mUsbManager;

	/**
	 * Copied from the communicator in the constructor and passed unchanged to RedirectInit for
	 * each mouse-mode device; vmIP is null when no forward address was given.
	 */
	private String host;
	private String port;
	private String vmIP;
	private String vmUuid;
	/**
	 * True between pause and resume; while set, usbDeviceStart and usbKeyboardStart park devices
	 * in the pause lists instead of starting threads. A granted permission in mouse mode also
	 * clears it.
	 */
	private boolean pause_flag;

	/**
	 * Live worker threads, one per started device; the start helpers add entries, and stop, pause
	 * or a detach removes them.
	 */
	LinkedList<MaxviewerUsbRedirectThread> usbRedirectThreadQueue;
	LinkedList<MaxviewerUsbKeyboardThread> usbKeyboardThreadQueue;
	/**
	 * Filled by pause and by starts attempted while paused; drained by resume.
	 */
	LinkedList<UsbDevice> pauseUsbDeviceQueue;//暂停重定向队列
	LinkedList<UsbDevice> pauseUsbKeyboardQueue;//暂停重定向队列
	/**
	 * Start fills this, and each permission answer takes the next device off the front and asks
	 * for it.
	 */
	LinkedList<UsbDevice> requestPermissionQueue;//存放未获取到权限的设备
	/**
	 * Granted devices wait here until no permission request is pending; usbDeviceStart also treats
	 * membership as permission.
	 */
	LinkedList<UsbDevice> allowPermissionQueue;//存放权限许可的设备

	/**
	 * Digit table for printHexBinaryByte, indexed by a 4-bit value.
	 */
	private static final char[] hexCode="0123456789ABCDEF".toCharArray();

	/**
	 * RedirectInit receives a RedirectData whose point field is then handed to Redirect on the
	 * worker thread and to RedirectStop from exit. A negative return from RedirectInit ends the
	 * thread without calling Redirect.
	 */
	public native int RedirectInit(RedirectData redirectData, UsbManager usbManager, UsbDevice usbDevice, String host, String port, String vmIP, String vmUuid);
	public native void Redirect(long redirectData);
	public native void RedirectStop(long redirectData);

	/**
	 * Registers both receivers, then walks the current device list once. Devices failing usbFilter
	 * are skipped, devices with permission start in the chosen mode, and the rest are queued for
	 * permission. The permission receiver must be registered before the first requestPermission
	 * below, or its answer would find no receiver.
	 */
	public synchronized void start(boolean mouse)
	{
		Log.i(TAG, "MaxviewerUsb start mouse "+mouse);

		// Decides the behaviour of usbFilter, both receivers, pause and resume, and which start
		// helper runs; it is written only here.
		this.mouseRedirect=mouse;

		usbReceiver = new UsbReceiver();

		// 设置Usb Host的广播接收器, 其会接收到的两个广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

		// Attach and detach broadcasts come from the system, so that receiver is exported. The
		// permission receiver is not, because its broadcast goes through this app's package-bound
		// PendingIntent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			activity.registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED);
		}
		else
		{
			activity.registerReceiver(usbReceiver, filter);
		}

		usbPermissionReceiver = new UsbPermissionReceiver();

		//设置动态权限的广播接收器
		IntentFilter permissionFilter = new IntentFilter(ACTION_USB_PERMISSION);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			activity.registerReceiver(usbPermissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			activity.registerReceiver(usbPermissionReceiver, permissionFilter);
		}

		//遍历所有挂载的USB设备，生成一个HashMap对象，其中key为设备名，值为UsbDevice对象。
		HashMap<String, UsbDevice> devices = mUsbManager.getDeviceList();

		Log.i(TAG, "device list size " + devices.size());

		for(Iterator<UsbDevice> i = devices.values().iterator(); i.hasNext();)
		{
			UsbDevice device = i.next();

			if (usbFilter(device) == false)
			{
				Log.e(TAG, "filter usb device " + device.toString());
				continue;
			}

			Log.i(TAG, "start redirect " + device.toString());

			// Devices without permission are not started now; they are asked for one at a time
			// below.
			if (mUsbManager.hasPermission(device) == false)
			{
				requestPermissionQueue.add(device);//记录没有权限的设备
				continue;
			}

			if (mouseRedirect)
			{
				usbDeviceStart(device);

			}
			else
			{
				usbKeyboardStart(device);
			}
		}

		//发送动态权限申请，等待用户确定。
		Log.i(TAG, "request list size "+ requestPermissionQueue.size());
		// Only the first queued device is asked here, and each answer in UsbPermissionReceiver
		// asks for the next. With A, B and C lacking permission: start asks A, A's answer asks B,
		// B's answer asks C, and C's answer finds the queue empty and starts every granted device.
		Iterator<UsbDevice> j = requestPermissionQueue.iterator();
		if(j.hasNext())
		{
			UsbDevice usbDevice = j.next();
			Log.i(TAG, "usb permission request " + usbDevice.getProductName());
			mUsbManager.requestPermission(usbDevice, pendingIntent);

			j.remove();

		}
	}

	/**
	 * Created by start; stop tests them for null, so it can run even if start never did.
	 */
	private UsbReceiver usbReceiver;
	private UsbPermissionReceiver usbPermissionReceiver;

	/**
	 * Unregisters both receivers and ends every worker thread. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered, so a repeated stop only
	 * logs. The pause and permission lists are left as they are.
	 */
	public synchronized void stop()
	{
		try
		{
			// 注销Usb Host的广播接收器
			if(usbReceiver != null)
			{
				activity.unregisterReceiver(usbReceiver);
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.i(TAG, "unregister usb receiver error");
		}

		try
		{
			// 注销动态设备权限的广播接收器
			if(usbPermissionReceiver != null)
			{
				activity.unregisterReceiver(usbPermissionReceiver);
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.i(TAG, "unregister usb permission receiver error");
		}


		// exit only signals the thread; the loop removes it from the list without waiting for it
		// to finish.
		for(Iterator<MaxviewerUsbRedirectThread> i = usbRedirectThreadQueue.iterator(); i.hasNext();)
		{
			MaxviewerUsbRedirectThread usbRedirectThread = i.next();

			usbRedirectThread.exit();

			i.remove();
		}

		for(Iterator<MaxviewerUsbKeyboardThread> i = usbKeyboardThreadQueue.iterator(); i.hasNext();)
		{
			MaxviewerUsbKeyboardThread usbKeyboardThread = i.next();

			usbKeyboardThread.exit();

			i.remove();
		}
	}

	/**
	 * Acts only in mouse mode. pause_flag is set first, so any start attempted from now on is
	 * parked; every running thread is then ended and its device recorded for resume.
	 */
	public synchronized void pause()
	{
		if(mouseRedirect == false)
		{
			return;
		}
		Log.i(TAG, "pause start redirect list size "+ usbRedirectThreadQueue.size());

		pause_flag=true;

		for(Iterator<MaxviewerUsbRedirectThread> i = usbRedirectThreadQueue.iterator(); i.hasNext();)
		{
			MaxviewerUsbRedirectThread usbRedirectThread = i.next();

			Log.i(TAG, "add pause list " + usbRedirectThread.device.getProductName());

			pauseUsbDeviceQueue.add(usbRedirectThread.device);

			//注销重定向
			usbRedirectThread.exit();

			i.remove();
		}

		for(Iterator<MaxviewerUsbKeyboardThread> i = usbKeyboardThreadQueue.iterator(); i.hasNext();)
		{
			MaxviewerUsbKeyboardThread usbKeyboardThread = i.next();

			Log.i(TAG, "add pause list " + usbKeyboardThread.device.getProductName());

			pauseUsbKeyboardQueue.add(usbKeyboardThread.device);

			//注销重定向
			usbKeyboardThread.exit();

			i.remove();
		}

		Log.i(TAG, "pause end");
	}

	/**
	 * Acts only in mouse mode. pause_flag is cleared before the loops on purpose. Otherwise
	 * usbDeviceStart and usbKeyboardStart would append each device back to the list being
	 * iterated, and the LinkedList iterator would throw ConcurrentModificationException.
	 */
	public synchronized void resume()
	{
		Log.e(TAG, "resume: mouseRedirect = "+mouseRedirect);
		if(mouseRedirect == false)
		{
			return;
		}
		Log.i(TAG, "resume start pause list size "+ pauseUsbDeviceQueue.size());

		pause_flag=false;

		// 恢复重定向
		for(Iterator<UsbDevice> i = pauseUsbDeviceQueue.iterator(); i.hasNext();)
		{
			UsbDevice usbDevice = i.next();

			Log.i(TAG, "remove pause list " + usbDevice.getProductName());

			// Removed before the restart, so the entry is gone even if the start helper only logs
			// a missing permission.
			i.remove();

			usbDeviceStart(usbDevice);
		}

		Log.i(TAG, "resume start pause list size "+ pauseUsbKeyboardQueue.size());

		// 恢复键盘重定向
		for(Iterator<UsbDevice> i = pauseUsbKeyboardQueue.iterator(); i.hasNext();)
		{
			UsbDevice usbDevice = i.next();

			Log.i(TAG, "remove pause list " + usbDevice.getProductName());

			i.remove();

			usbKeyboardStart(usbDevice);
		}

		Log.i(TAG, "resume end");
	}

	/**
	 * Reads the connection settings from the communicator, whose context must be an Activity. It
	 * then prepares the USB manager, the permission PendingIntent, all lists and the LED state;
	 * start must be called afterwards to begin work.
	 */
	public MaxviewerUsb(MaxviewerCommunicator communicator)
	{
		Log.i(TAG, "MaxviewerUsb creat start");

		this.communicator = communicator;

		this.activity = (Activity)communicator.context;

		this.host = communicator.connect_ip;
		this.port = communicator.connect_port;
		this.vmUuid = communicator.vm_uuid;

		// An empty forward address is treated the same as none, and vmIP becomes null.
		if(communicator.forward_vm_ip != null && communicator.forward_vm_ip.length()>0)
		{
			this.vmIP = communicator.forward_vm_ip;

			Log.i(TAG, "MaxviewerUsb host " + this.host + " port " + this.port + " vmIP " + this.vmIP + " vmUuid " + this.vmUuid);
		}
		else
		{
			this.vmIP = null;

			Log.i(TAG, "MaxviewerUsb host " + this.host + " port " + this.port + " vmUuid " + this.vmUuid);
		}

		// A null manager is only logged here.
		mUsbManager = (UsbManager)activity.getSystemService(Context.USB_SERVICE);

		if(mUsbManager == null)
		{
			Log.i(TAG, "MaxviewerUsb usbManager is null");
		}
		else
		{
			Log.i(TAG, "MaxviewerUsb usbManager " + mUsbManager.toString());
		}

		//初始化PendingIntent
		pendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

		// Created here rather than in start, so stop, pause and resume work on an object that was
		// never started.
		usbRedirectThreadQueue = new LinkedList<MaxviewerUsbRedirectThread>();
		usbKeyboardThreadQueue = new LinkedList<MaxviewerUsbKeyboardThread>();
		pauseUsbDeviceQueue = new LinkedList<UsbDevice>();
		pauseUsbKeyboardQueue = new LinkedList<UsbDevice>();
		requestPermissionQueue = new LinkedList<UsbDevice>();
		allowPermissionQueue = new LinkedList<UsbDevice>();
		pause_flag=false;
		// Starts with every lock LED off; each keyboard thread sends this byte to its device
		// before reading reports.
		ledState = new byte[1];
		ledState[0] = 0;

		// keymap is static, so each new instance rebuilds the same table.
		keymapInit();

		Log.i(TAG, "MaxviewerUsb creat end");
	}

	/**
	 * Reacts to system attach and detach broadcasts for as long as the registration made in start
	 * lasts.
	 */
	private class UsbReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			/**
			 * 每次插入或拔出设备时，系统应该会默认发送一些广播，根据
			 * action判断该次是插入还是拔出，从而决定是否做开始或者结束
			 * 操作功能。这里是插入操作
			 */
			if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED))
			{
				//获取插入的UsbDevice对象
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				Log.e(TAG, "USB ATTACHED " + device.toString());

				//过滤设备
				if (usbFilter(device) == false)
				{
					Log.e(TAG, "filter usb devices");
					return;
				}

				//权限检查,权限确认结束后进入，usbDeviceStart函数
				if(usbPermissionCheck(device) == false)
				{
					// When permission is missing, usbPermissionCheck has already sent the request;
					// the device starts later from UsbPermissionReceiver once the answer arrives.
					return;
				}

				if (mouseRedirect)
				{
					Log.e(TAG, "onReceive: usbDeviceStart");
					usbDeviceStart(device);
				}
				else
				{
					Log.e(TAG, "onReceive: usb KeyboardStart");
					usbKeyboardStart(device);
				}
			}

			/**
			 * 每次插入或拔出设备时，系统应该会默认发送一些广播，根据
			 * action判断该次是插入还是拔出，从而决定是否做开始或者结束
			 * 操作功能。这里是拔出操作
			 */
			else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED))
			{
				//获取已拔出的UsbDevice对象
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				Log.e(TAG, "USB DETACHED " + usbDevice.getProductName());

				// Stops and removes the first redirect thread whose device equals the detached
				// one; break ends the search there.
				for(Iterator<MaxviewerUsbRedirectThread> i = usbRedirectThreadQueue.iterator(); i.hasNext();)
				{
					MaxviewerUsbRedirectThread usbRedirectThread = i.next();

					//查找即将拔出的device
					if(usbDevice.equals(usbRedirectThread.device))
					{
						usbRedirectThread.exit();

						i.remove();

						break;
					}
				}
			}
		}
	}

	/**
	 * Records a granted device, then asks for the next waiting device if there is one and returns
	 * without starting anything. Only when the waiting list is empty are all recorded devices
	 * started and removed, so devices granted during a chain start together after the last answer.
	 */
	private class UsbPermissionReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(ACTION_USB_PERMISSION))
			{
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
				{
					//用户确定开放权限
					Log.i(TAG, "USB PERMISSION ALLOW " + usbDevice.getProductName());

					allowPermissionQueue.add(usbDevice);
				}
				Log.i(TAG, "request list size "+ requestPermissionQueue.size());
				Iterator<UsbDevice> j = requestPermissionQueue.iterator();
				if(j.hasNext())
				{
					UsbDevice usbDeviceR = j.next();
					Log.i(TAG, "requestPermissionQueue permission request " + usbDeviceR.getProductName());
					mUsbManager.requestPermission(usbDeviceR, pendingIntent);

					j.remove();

					return;
				}
				// usbDeviceStart runs while the device is still in allowPermissionQueue, which is
				// what its contains check finds; i.remove() therefore comes after the start.
				for(Iterator<UsbDevice> i = allowPermissionQueue.iterator(); i.hasNext();)
				{
					UsbDevice usbDeviceT = i.next();

					Log.i(TAG, "usb permission request " + usbDeviceT.getProductName());

					if (mouseRedirect)
					{
						// A granted device in mouse mode clears pause_flag, so it starts even
						// while a pause is in effect.
						pause_flag=false;
						usbDeviceStart(usbDeviceT);
					}
					else
					{
						usbKeyboardStart(usbDeviceT);
					}

					i.remove();
				}
			}
		}
	}

	/**
	 * Starts one mouse-mode redirect thread, or parks the device for resume while paused.
	 * Otherwise it needs an entry in allowPermissionQueue or a permission reported by UsbManager;
	 * without either, it is dropped with a log and not queued anywhere.
	 */
	private void usbDeviceStart(UsbDevice device)
	{
		//若pause_flag不为false,则说明处于pause状态,需要将device添加进入等待重定向队列而不是立马重定向
		Log.e(TAG, "usbDeviceStart: pause_flag = "+pause_flag);
		if(pause_flag)
		{
			Log.i(TAG, "add pause device " + device.getProductName());

			pauseUsbDeviceQueue.add(device);
			Log.i(TAG, "add pause device pauseUsbDeviceQueue size = "+pauseUsbDeviceQueue.size());
			return;
		}
		if(allowPermissionQueue.contains(device)||mUsbManager.hasPermission(device))
		{
			Log.i(TAG, "usbDeviceStart");

			// The thread is listed before it starts, so stop, pause or a detach can find it while
			// RedirectInit is still running.
			MaxviewerUsbRedirectThread usbRedirectThread = new MaxviewerUsbRedirectThread(device);

			usbRedirectThreadQueue.add(usbRedirectThread);

			usbRedirectThread.start();

			Log.i(TAG, "usbDeviceStart usbRedirectThreadQueue size " + usbRedirectThreadQueue.size());
		}
		else{
			Log.e(TAG, "usbDeviceStart:  没有权限，usb不重定向");
		}
	}

	/**
	 * Keyboard-mode counterpart of usbDeviceStart. It parks the device while paused and otherwise
	 * starts a thread at once, with no permission test of its own.
	 */
	private void usbKeyboardStart(UsbDevice device)
	{
		//若pause_flag不为false,则说明处于pause状态,需要将device添加进入等待重定向队列而不是立马重定向
		Log.e(TAG, "usbKeyboardStart: pause_flag = "+pause_flag);
		if(pause_flag)
		{
			Log.i(TAG, "add pause device" + device.getProductName());

			pauseUsbKeyboardQueue.add(device);
			Log.i(TAG, "add pause device pauseUsbKeyboardQueue.size = "+pauseUsbKeyboardQueue.size());
			return;
		}

		MaxviewerUsbKeyboardThread usbKeyboardThread = new MaxviewerUsbKeyboardThread(device);

		usbKeyboardThreadQueue.add(usbKeyboardThread);

		usbKeyboardThread.start();
	}

	/**
	 * Only logs; nothing is released here.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		Log.e(TAG, "finish");
		super.finalize();
	}

	/**
	 * Formats one byte as two uppercase hex digits and a space. The & 0xF masks drop the sign bits
	 * that widening a negative byte adds. For (byte)0xFF, b is -1 and both nibbles come out 15,
	 * giving "FF "; 0x3C gives "3C ".
	 */
	private String printHexBinaryByte(byte value)
	{
		StringBuilder r=new StringBuilder(2);
		int b;
		b=value;
		r.append(hexCode[(b >> 4) & 0xF]);
		r.append(hexCode[(b & 0xF)]);
		r.append(" ");
		return r.toString();
	}

	/**
	 * 过滤非标准hid鼠标
	 */
	private boolean usbFilter(UsbDevice device)
	{
		//查询设备的配置数量，并遍历。注意UsbDevice是描述
		//设备的拓扑结构的类，它包含了多个Configuration，一个
		//Configuration包含了多个Interface，一个Interface又包
		//含了多个EndPoint。
		int deviceConfigCount = device.getConfigurationCount();
		// Returns true at the first interface, in any configuration, that is HID class with
		// subclass 1 and protocol 1 or 2 in mouse mode, or protocol 1 only in keyboard mode. An
		// interface reporting protocol 2 therefore passes in mouse mode but not in keyboard mode;
		// a device with no matching interface is filtered out.
		for(int configIndex = 0; configIndex < deviceConfigCount; configIndex++)
		{
			//由第configIndex号下标，获得到该Configuration对象，并查询其Interface数量。
			UsbConfiguration configuration = device.getConfiguration(configIndex);
			int configInterfaceCount = configuration.getInterfaceCount();
			Log.i(TAG, "<usbFilter> configuration["+configIndex+"] interfaceCount "+configInterfaceCount);

			for(int interfaceIndex = 0; interfaceIndex < configInterfaceCount; interfaceIndex++)
			{
				//查找到该device中的interface,由foundInterface句柄获得UsbInterface对象
				UsbInterface foundInterface = configuration.getInterface(interfaceIndex);

				int interfaceClass = foundInterface.getInterfaceClass();
				int interfaceSubclass = foundInterface.getInterfaceSubclass();
				int interfaceProtocol = foundInterface.getInterfaceProtocol();
				Log.i(TAG, "<usbFilter> configuration["+configIndex+"] interface ["+interfaceIndex+"] Class "+interfaceClass);
				Log.i(TAG, "<usbFilter> configuration["+configIndex+"] interface ["+interfaceIndex+"] Protocol "+interfaceProtocol);
				Log.i(TAG, "<usbFilter> configuration["+configIndex+"] interface ["+interfaceIndex+"] Subclass "+interfaceSubclass);

				if(mouseRedirect)
				{
					if ((interfaceClass == UsbConstants.USB_CLASS_HID)
							&& (interfaceSubclass == 1)
							&& ((interfaceProtocol == 1) || (interfaceProtocol == 2)))
					{
						return true;
					}
				}
				else
				{
					if ((interfaceClass == UsbConstants.USB_CLASS_HID)
							&& (interfaceSubclass == 1)
							&& (interfaceProtocol == 1))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when permission is already held. Otherwise it sends the request and returns
	 * false, and the answer comes back as an ACTION_USB_PERMISSION broadcast to
	 * UsbPermissionReceiver.
	 */
	private boolean usbPermissionCheck(UsbDevice device)
	{
		//检查是否具有连接设备权限，没有则发送权限请求
		if (!mUsbManager.hasPermission(device))
		{
			Log.i(TAG, "usb permission request");

			mUsbManager.requestPermission(device, pendingIntent);
			return false;
		}
		else
		{
			Log.i(TAG, "usb permission check ok");
			return true;
		}

	}

	/**
	 * Bit masks for byte 0 of each keyboard report; sendMaskKey tests each one paired with the KB_
	 * code of the same key.
	 */
	private static final byte  KEYBOARD_LEFT_CONTROL  	 = 0x01;    // Control keyboard modifier.
	private static final byte  KEYBOARD_LEFT_SHIFT    	 = 0x02;    // Shift keyboard modifier.
	private static final byte  KEYBOARD_LEFT_ALT      	 = 0x04;    // Alt keyboard modifier.
	private static final byte  KEYBOARD_LEFT_WIN      	 = 0x08;    // Windows Logo key modifier.
	private static final byte  KEYBOARD_RIGHT_CONTROL	 = 0x10;    // Control keyboard modifier.
	private static final byte  KEYBOARD_RIGHT_SHIFT		 = 0x20;    // Shift keyboard modifier.
	private static final byte  KEYBOARD_RIGHT_ALT		 = 0x40;    // Alt keyboard modifier.
	private static final byte  KEYBOARD_RIGHT_WIN		 = (byte)0x80;    // Windows Logo key modifier.


	/**
	 * Mouse-mode worker owning one device and its native handle. run calls Redirect after a
	 * successful RedirectInit, and the thread ends when Redirect returns. exit is called from
	 * other threads and passes the same handle to RedirectStop.
	 */
	private class MaxviewerUsbRedirectThread extends Thread
	{
		/**
		 * Public so the outer class can match it against a detached device and record it when
		 * pausing.
		 */
		public UsbDevice device;

		private RedirectData redirectData;

		public MaxviewerUsbRedirectThread(UsbDevice usbDevice)
		{
			this.device=usbDevice;

			// Starts at 0; RedirectInit receives the object itself, and whatever point holds
			// afterwards is the handle used by Redirect and RedirectStop.
			redirectData = new RedirectData(0l);
		}

		@Override
		public void run()
		{
			Log.i(TAG, "MaxviewerUsbRedirectThread run");

			//设置usb线程优先级
			android.os.Process.setThreadPriority(-20);

			Log.i(TAG, "redirect thread start " + device.getProductName());

			// A negative result ends the thread early; the thread stays in usbRedirectThreadQueue
			// until stop, pause or a detach removes it.
			if(RedirectInit(redirectData, mUsbManager, device, host, port, vmIP, vmUuid) < 0)
			{
				Log.e(TAG, "redirect init failed " + device.getProductName());
				return;
			}
			Redirect(redirectData.point);

			Log.i(TAG, "redirect thread end " + device.getProductName());
		}

		public void exit()
		{
			Log.i(TAG, "stop redirect thread " + device.getProductName());
			RedirectStop(this.redirectData.point);
		}
	}


	//按位保存Num Lock,Caps Lock,Scroll Lock的状态位。bit0: Num Lock,prev & 1 ,即Num Lock是否为1是亮的状态. bit1: Caps Lock, prev & 2 即 Caps Lock是否为1. bit2:Scroll Lock
	private byte[] ledState;
	/**
	 * ledState is one byte in an array owned by the outer object, so every keyboard thread edits
	 * and sends the same LED byte. With Num Lock on the byte is 0x01, and a Caps Lock press makes
	 * it 0x03.
	 */
	private static final byte KEYBOARD_LED_NUM_LOCK_BIT 	=   0x01;
	private static final byte KEYBOARD_LED_CAPS_LOCK_BIT   	=   0x02;
	private static final byte KEYBOARD_LED_SCROLL_LOCK_BIT	=	0x04;

	/**
	 * Keyboard-mode worker: reads reports from one HID keyboard interface, compares each with the
	 * previous report, and sends presses and releases through communicator.KeyEvent. Held keys
	 * repeat from a private HandlerThread. Caps, Num and Scroll Lock presses flip the flags sent
	 * with every event and also the device's LEDs.
	 */
	private class MaxviewerUsbKeyboardThread extends Thread
	{
		private UsbDevice device;

		/**
		 * Cleared by exit; the read loop checks it together with the interrupt flag.
		 */
		private boolean  running = true;
		/**
		 * Kept as a field so exit, on another thread, can cancel the read that run is waiting on.
		 */
		private UsbRequest request;
		/**
		 * Lock states for this thread only, sent with every KeyEvent; they start off whatever the
		 * shared ledState holds.
		 */
		private boolean isCapsLockOn=false;
		private boolean isNumLockOn=false;
		private boolean isScrollLockOn=false;
		/**
		 * Key bytes of the current and previous report; only indices 2 to 7 are ever written or
		 * read.
		 */
		private byte[] newByte;
		private byte[] lastByte;
		/**
		 * Modifier byte of the previous report, which sendMaskKey uses to tell a release from no
		 * change.
		 */
		private byte lastByte0=0;

		public MaxviewerUsbKeyboardThread(UsbDevice usbDevice)
		{
			this.device=usbDevice;
			// Each keyboard thread gets its own looper thread, so repeat timers for different
			// keyboards never share a queue.
			repeatKeyThread = new HandlerThread("repeatKeyThread");
			repeatKeyThread.start();
			repeatKeyThreadHandler = new Handler(repeatKeyThread.getLooper());
			newByte = new byte[8];
			lastByte = new byte[8];
			newByte[0] = 0; newByte[1] = 0; newByte[2] = 0; newByte[3] = 0;
			newByte[4] = 0; newByte[5] = 0; newByte[6] = 0; newByte[7] = 0;
			lastByte[0] = 0; lastByte[1] = 0; lastByte[2] = 0; lastByte[3] = 0;
			lastByte[4] = 0; lastByte[5] = 0; lastByte[6] = 0; lastByte[7] = 0;
		}

		@Override
		public void run()
		{
			Log.e(TAG, "MaxviewerUsbKeyboardThread run");

			//设置usb线程优先级
			android.os.Process.setThreadPriority(-20);

			//获得设备的连接
			UsbDeviceConnection connection;

			// A null connection ends the thread at once; the thread stays in
			// usbKeyboardThreadQueue.
			connection = mUsbManager.openDevice(this.device);

			if (connection == null)
			{
				Log.e(TAG, "openDevice failed");
				return;
			}


			UsbInterface iface = null;

			UsbEndpoint myEndpoint = null;

			//查询设备的接口，并遍历
			for (int i = 0; i < this.device.getInterfaceCount(); i++)
			{
				//由i下标，获得到UsbInterface对象
				iface = this.device.getInterface(i);

				int interfaceClass = iface.getInterfaceClass();
				int interfaceSubclass = iface.getInterfaceSubclass();
				int interfaceProtocol = iface.getInterfaceProtocol();

				// Same subclass 1, protocol 1 HID test as usbFilter's keyboard branch, applied to
				// device.getInterface rather than per configuration.
				if ((interfaceClass == UsbConstants.USB_CLASS_HID)
						&& (interfaceSubclass == 1)
						&& (interfaceProtocol == 1))
				{
					Log.i(TAG, "claimInterface iface " + iface.toString());

					// Passing true asks Android to disconnect any kernel driver bound to the
					// interface so the claim can succeed.
					if (!connection.claimInterface(iface, true))
					{
						Log.e(TAG, "claim interface failed");
						return;
					}
					//获取UsbInterface的Endppint，并遍历
					for (int j = 0; j < iface.getEndpointCount(); j++)
					{
						UsbEndpoint tmpEndpoint = iface.getEndpoint(j);

						//若其方向为输入（设备到主机），则为目标Endpoint，用myEndpoint记录
						if (tmpEndpoint.getDirection() == UsbConstants.USB_DIR_IN)
						{
							// Later IN endpoints overwrite earlier ones, so the last IN endpoint
							// of the last matching interface is used.
							myEndpoint = tmpEndpoint;
						}

					}
				}
			}


			// iface here is the last interface the loop examined, and that is the one released.
			if(myEndpoint==null)
			{
				Log.e(TAG, "endpoint not found");

				connection.releaseInterface(iface);
				connection.close();
				return;
			}

			//实例化如下的request，并使用initialize进行初始化，传入的参数为连接和usbEndpoint.
			request = new UsbRequest();
			// On failure the claim and the connection are undone before the thread ends.
			if(!request.initialize(connection,myEndpoint))
			{
				Log.e(TAG, "request initialize failed");
				connection.releaseInterface(iface);
				connection.close();
				return;
			}

			// The buffer holds one packet. Bytes 0 and 2 to 7 are read by absolute index below, so
			// a packet must be at least 8 bytes.
			int size = myEndpoint.getMaxPacketSize();
			Log.i(TAG, "packet size " + size);

			ByteBuffer mBuffer = ByteBuffer.allocate(size);

			// Sends the shared LED byte once before the first report, so this keyboard's lights
			// match the state other keyboards left.
			ledSet(connection, ledState);

			// Each pass handles one report: modifiers first, then releases and presses found by
			// comparing key bytes 2 to 7 with the previous report. The report is then saved as the
			// new previous one, and the buffer position is reset so the next read fills from index
			// 0.
			while (!isInterrupted() && running)
			{
				// Set the request for the next operation
				///		Request will be added to the message queue and
				///		processed asynchronously. A read request is completed
				///		when there is data available from the USB device for that
				///		endpoint.
				///	:return：如果成功则为true，否则为false
				if (request.queue(mBuffer, size) == false)
				{
					Log.e(TAG, "request queue failed");

					break;
				}
				/**
				 * 同request.queue()一起使用，等待异步请求完成，
				 * 完成后数据存放在mBuffer中
				 */
				connection.requestWait();

				byte tmp0;
				// requestWait returns once a queued request on this connection completes; with
				// only this read queued, mBuffer then holds the report.
				tmp0=mBuffer.get(0);

				// Every modifier bit is checked on every report: a set bit sends a press, and a
				// bit cleared after being set sends a release. Byte 0 going 0x02, 0x02, 0x00
				// therefore sends press, press, release for KB_LEFT_SHIFT.
				sendMaskKey(tmp0, KEYBOARD_LEFT_CONTROL, KB_LEFT_CONTROL);
				sendMaskKey(tmp0, KEYBOARD_LEFT_SHIFT, KB_LEFT_SHIFT);
				sendMaskKey(tmp0, KEYBOARD_LEFT_ALT, KB_LEFT_ALT);
				sendMaskKey(tmp0, KEYBOARD_LEFT_WIN, KB_LEFT_WIN);

				sendMaskKey(tmp0, KEYBOARD_RIGHT_CONTROL, KB_RIGHT_CONTROL);
				sendMaskKey(tmp0, KEYBOARD_RIGHT_SHIFT, KB_RIGHT_SHIFT);
				sendMaskKey(tmp0, KEYBOARD_RIGHT_ALT, KB_RIGHT_ALT);
				sendMaskKey(tmp0, KEYBOARD_RIGHT_WIN, KB_RIGHT_WIN);

				// Saved only after all eight bits are checked, because sendMaskKey compares
				// against the old value.
				lastByte0=tmp0;

				for(int i=2;i<8;i++)
				{
					newByte[i]=mBuffer.get(i);
				}

				// Values 0 to 3 are never treated as keys. A key in the previous report but absent
				// now is a release; a key present now but absent before is a press. Each inner
				// search stops at the first 0 byte. Example: previous 04 00..., new 04 05 00...:
				// 0x04 is found, so nothing is sent for it; 0x05 is new, so a press of
				// keymap[0x05], KB_B (48), is sent and its repeat timer starts.
				for(int i=2;i<8;i++)
				{
					//判断键是否被放开
					if(lastByte[i]>3)
					{
						boolean f=false;
						for(int j=2;j<8 && newByte[j]!=0;j++)
						{
							if(lastByte[i]==newByte[j])
							{
								f=true;
								break;
							}
						}
						if(!f)
						{

							// Any release stops the repeat, even when the released key is not the
							// one repeating.
							repeatKeyCode = 0;
							//清除正在计时的循环事件
							repeatKeyThreadHandler.removeCallbacksAndMessages(null);

							communicator.KeyEvent(false, keymap[lastByte[i]], isCapsLockOn, isNumLockOn, isScrollLockOn);
						}
					}

					//判断被按下的键
					if(newByte[i]>3)
					{
						boolean f=false;
						for(int j=2;j<8 && lastByte[j]!=0;j++)
						{
							if(newByte[i]==lastByte[j])
							{
								f=true;
								break;
							}
						}
						if(!f)
						{
							// The newest press replaces any earlier repeating key. A usage with no
							// keymap entry gives 0, which repeatKeyProc treats as nothing to
							// repeat.
							repeatKeyCode = keymap[newByte[i]];	//记录需要重复发送的键码
							repeatKeyCount = 0;
							//清除正在计时的循环事件,重新开始新的的循环事件队列
							repeatKeyThreadHandler.removeCallbacksAndMessages(null);
							//发送循环事件消息，第一键和循环后的若干键需要不同的延时时间
							repeatKeyThreadHandler.postDelayed(repeatKeyProc, REPEAT_KEY_DELAY_MS_FIRST);

							// A lock key flips this thread's flag and the matching bit in the
							// shared LED byte, then sends the whole byte to the device before the
							// key event goes out, so the event already carries the new lock state.
							if (keymap[newByte[i]] == KB_CAPSLOCK)
							{
								if (isCapsLockOn)
								{
									isCapsLockOn = false;
									ledState[0]&= ~(KEYBOARD_LED_CAPS_LOCK_BIT);
								}
								else
								{
									isCapsLockOn = true;
									ledState[0]|= KEYBOARD_LED_CAPS_LOCK_BIT;
								}
								ledSet(connection, ledState);
							}
							if (keymap[newByte[i]] == KB_NUMLOCK)
							{
								if (isNumLockOn)
								{
									isNumLockOn = false;
									ledState[0]&= ~(KEYBOARD_LED_NUM_LOCK_BIT);
								}
								else
								{
									isNumLockOn = true;
									ledState[0]|= KEYBOARD_LED_NUM_LOCK_BIT;
								}
								ledSet(connection, ledState);
							}
							if (keymap[newByte[i]] == KB_SCROLLLOCK)
							{
								if (isScrollLockOn)
								{
									isScrollLockOn = false;
									ledState[0]&= ~(KEYBOARD_LED_SCROLL_LOCK_BIT);
								}
								else
								{
									isScrollLockOn = true;
									ledState[0]|= KEYBOARD_LED_SCROLL_LOCK_BIT;
								}
								ledSet(connection, ledState);
							}
							communicator.KeyEvent(true, keymap[newByte[i]], isCapsLockOn, isNumLockOn, isScrollLockOn);

						}
					}
				}
				// Copied only after both passes, because the release and press checks each need
				// the previous report unchanged.
				for(int i=2;i<8;i++)
				{
					lastByte[i]=newByte[i];
				}

				((Buffer) mBuffer).position(0);
			}

			// Reached when the loop ends through exit, an interrupt or a failed queue. The request
			// is closed before the interface is released and the connection closed.
			if(request!=null)
			{
				Log.i(TAG, "request close");
				request.close();
				request = null;
			}

			if(connection!=null)
			{
				Log.i(TAG, "connection close");
				connection.releaseInterface(iface);
				connection.close();
			}

			Log.i(TAG, "keyboard thread end " + device.getProductName());
		}

		/**
		 * Sends a press whenever the bit is set in the current modifier byte, and a release only
		 * when the bit is clear now but was set in lastByte0. Clear in both sends nothing.
		 */
		private void sendMaskKey(byte tmp, byte mask, int keyCode)
		{
			if(((tmp&mask) > 0))
			{
				communicator.KeyEvent(true, keyCode, isCapsLockOn, isNumLockOn, isScrollLockOn);
			}
			else if((lastByte0&mask) > 0)
			{
				communicator.KeyEvent(false, keyCode, isCapsLockOn, isNumLockOn, isScrollLockOn);
			}
		}

		/**
		 * Called from other threads. Clearing running and cancelling the queued request let the
		 * read loop end; removing callbacks drops any pending repeat.
		 */
		public void exit()
		{
			Log.i(TAG, "stop keyboard thread " + this.device.getProductName());
			running = false;
			if(request != null) request.cancel();
			repeatKeyThreadHandler.removeCallbacksAndMessages(null);
			this.interrupt();
		}

		private HandlerThread repeatKeyThread;
		private Handler repeatKeyThreadHandler;

		/**
		 * Key code being repeated, with 0 meaning none; the reading thread writes it and the
		 * repeat looper thread reads it.
		 */
		private int repeatKeyCode;
		/**
		 * Counts repeat ticks since the last press and is reset on each press.
		 */
		private int repeatKeyCount = 0;

		/**
		 * Runs on repeatKeyThread. While repeatKeyCode is nonzero it sends another press and
		 * reschedules itself. A held key sends its first press at once, then repeats at 500 ms,
		 * 550 ms, 600 ms and so on, until a release clears the code and the callbacks.
		 */
		private Runnable repeatKeyProc = new Runnable()
		{
			public void run()
			{
				repeatKeyCount++;
				if(repeatKeyCode != 0)
				{
					communicator.KeyEvent(true, repeatKeyCode, isCapsLockOn, isNumLockOn, isScrollLockOn);
					repeatKeyThreadHandler.postDelayed(repeatKeyProc, REPEAT_KEY_DELAY_MS_NEXT);
				}
			}
		};


		/**
		 * Sends the single LED byte in prev to the device with a control transfer using index 0,
		 * waiting at most 10 ms. prev is the shared ledState array itself.
		 */
		public void ledSet(UsbDeviceConnection connection2, byte[] prev)
		{
			int index=0;
			byte[]buffer=prev;
			connection2.controlTransfer(0x00000021, 0x00000009, 0x00000200, index, buffer, 0x00000001, 10);
		}
	}

	/**
	 * Holds the native handle: RedirectInit receives the object, and point is read back
	 * afterwards.
	 */
	private class RedirectData
	{
		public long point;

		public RedirectData(long point)
		{
			this.point=point;
		}
	}

	/**
	 * Same shape as RedirectData: one long value in point.
	 */
	private class ClientData
	{
		public long point;

		public ClientData(long point)
		{
			this.point=point;
		}
	}

	/**
	 * Indexed by a HID key byte from a report (0 to 255); unset entries are 0.
	 */
	private static int keymap[];

	/**
	 * Key codes passed to communicator.KeyEvent; keymap translates report bytes into these.
	 */
	private static final int KB_A = 30;
	private static final int KB_B = 48;
	private static final int KB_C = 46;
	private static final int KB_D = 32;
	private static final int KB_E = 18;
	private static final int KB_F = 33;
	private static final int KB_G = 34;
	private static final int KB_H = 35;
	private static final int KB_I = 23;
	private static final int KB_J = 36;
	private static final int KB_K = 37;
	private static final int KB_L = 38;
	private static final int KB_M = 50;
	private static final int KB_N = 49;
	private static final int KB_O = 24;
	private static final int KB_P = 25;
	private static final int KB_Q = 16;
	private static final int KB_R = 19;
	private static final int KB_S = 31;
	private static final int KB_T = 20;
	private static final int KB_U = 22;
	private static final int KB_V = 47;
	private static final int KB_W = 17;
	private static final int KB_X = 45;
	private static final int KB_Y = 21;
	private static final int KB_Z = 44;
	private static final int KB_1 = 2;
	private static final int KB_2 = 3;
	private static final int KB_3 = 4;
	private static final int KB_4 = 5;
	private static final int KB_5 = 6;
	private static final int KB_6 = 7;
	private static final int KB_7 = 8;
	private static final int KB_8 = 9;
	private static final int KB_9 = 10;
	private static final int KB_0 = 11;
	private static final int KB_ENTER = 28;
	private static final int KB_ESC = 1;
	private static final int KB_BACKSPACE = 14;
	private static final int KB_TAB = 15;
	private static final int KB_BLANK = 57;
	private static final int KB_MINUS = 12;
	private static final int KB_EQUAL = 13;
	private static final int KB_LEFT_BRACE = 26;
	private static final int KB_RIGHT_BRACE = 27;
	private static final int KB_BACKSLASH = 43;
	private static final int KB_SEMICOLON = 39;
	private static final int KB_QUOTE = 40;
	private static final int KB_TILDE = 41;
	private static final int KB_COMMA = 51;
	private static final int KB_PERIOD = 52;
	private static final int KB_SLASH = 53;
	private static final int KB_F1 = 59;
	private static final int KB_F2 = 60;
	private static final int KB_F3 = 61;
	private static final int KB_F4 = 62;
	private static final int KB_F5 = 63;
	private static final int KB_F6 = 64;
	private static final int KB_F7 = 65;
	private static final int KB_F8 = 66;
	private static final int KB_F9 = 67;
	private static final int KB_F10 = 68;
	private static final int KB_F11 = 87;
	private static final int KB_F12 = 88;
	private static final int KB_PRINTSCREEN = 311;
	private static final int KB_SCROLLLOCK = 70;
	private static final int KB_PAUSE = 325;
	private static final int KB_INSERT = 338;
	private static final int KB_HOME = 327;
	private static final int KB_PAGEUP = 329;
	private static final int KB_DELETE = 339;
	private static final int KB_END = 335;
	private static final int KB_PAGEDOWN = 337;
	private static final int KB_RIGHT = 333;
	private static final int KB_LEFT = 331;
	private static final int KB_DOWN = 336;
	private static final int KB_UP = 328;
	private static final int KB_NUMLOCK = 69;
	private static final int KB_KEYPAD_SLASH = 309;
	private static final int KB_KEYPAD_MULTIPLY = 55;
	private static final int KB_KEYPAD_MINUS = 74;
	private static final int KB_KEYPAD_PLUS = 78;
	private static final int KB_KEYPAD_ENTER = 284;
	private static final int KB_KEYPAD_1 = 79;
	private static final int KB_KEYPAD_2 = 80;
	private static final int KB_KEYPAD_3 = 81;
	private static final int KB_KEYPAD_4 = 75;
	private static final int KB_KEYPAD_5 = 76;
	private static final int KB_KEYPAD_6 = 77;
	private static final int KB_KEYPAD_7 = 71;
	private static final int KB_KEYPAD_8 = 72;
	private static final int KB_KEYPAD_9 = 73;
	private static final int KB_KEYPAD_0 = 82;
	private static final int KB_KEYPAD_PERIOD = 83;
	private static final int KB_CAPSLOCK = 58;

	/**
	 * Codes for the eight modifier keys, sent by sendMaskKey rather than through keymap.
	 */
	private static final int KB_LEFT_ALT = 56;
	private static final int KB_LEFT_CONTROL = 29;
	private static final int KB_LEFT_SHIFT = 42;
	private static final int KB_LEFT_WIN = 347;
	private static final int KB_RIGHT_ALT = 312;
	private static final int KB_RIGHT_CONTROL = 285;
	private static final int KB_RIGHT_SHIFT = 54;
	private static final int KB_RIGHT_WIN = 348;

	//按住键盘不放时repeat时间
	private final int REPEAT_KEY_DELAY_MS_FIRST = (500);
	/**
	 * After the first repeat at 500 ms, a held key repeats every 50 ms, about 20 presses a second.
	 */
	private final int REPEAT_KEY_DELAY_MS_NEXT = (50);

	//HID键码到扫描码的映射
	private void keymapInit()
	{
		// 256 entries cover every byte a report can hold; 0x00 to 0x03, 0x32 and every usage above
		// 0x63 stay 0.
		keymap = new int[256];
		keymap[0x04] = KB_A;
		keymap[0x05] = KB_B;
		keymap[0x06] = KB_C;
		keymap[0x07] = KB_D;
		keymap[0x08] = KB_E;
		keymap[0x09] = KB_F;
		keymap[0x0a] = KB_G;
		keymap[0x0b] = KB_H;
		keymap[0x0c] = KB_I;
		keymap[0x0d] = KB_J;
		keymap[0x0e] = KB_K;
		keymap[0x0f] = KB_L;
		keymap[0x10] = KB_M;
		keymap[0x11] = KB_N;
		keymap[0x12] = KB_O;
		keymap[0x13] = KB_P;
		keymap[0x14] = KB_Q;
		keymap[0x15] = KB_R;
		keymap[0x16] = KB_S;
		keymap[0x17] = KB_T;
		keymap[0x18] = KB_U;
		keymap[0x19] = KB_V;
		keymap[0x1a] = KB_W;
		keymap[0x1b] = KB_X;
		keymap[0x1c] = KB_Y;
		keymap[0x1d] = KB_Z;
		keymap[0x1e] = KB_1;
		keymap[0x1f] = KB_2;
		keymap[0x20] = KB_3;
		keymap[0x21] = KB_4;
		keymap[0x22] = KB_5;
		keymap[0x23] = KB_6;
		keymap[0x24] = KB_7;
		keymap[0x25] = KB_8;
		keymap[0x26] = KB_9;
		keymap[0x27] = KB_0;
		keymap[0x28] = KB_ENTER;
		keymap[0x29] = KB_ESC;
		keymap[0x2a] = KB_BACKSPACE;
		keymap[0x2b] = KB_TAB;
		keymap[0x2c] = KB_BLANK;
		keymap[0x2d] = KB_MINUS;
		keymap[0x2e] = KB_EQUAL;
		keymap[0x2f] = KB_LEFT_BRACE;
		keymap[0x30] = KB_RIGHT_BRACE;
		keymap[0x31] = KB_BACKSLASH;
		keymap[0x33] = KB_SEMICOLON;
		keymap[0x34] = KB_QUOTE;
		keymap[0x35] = KB_TILDE;
		keymap[0x36] = KB_COMMA;
		keymap[0x37] = KB_PERIOD;
		keymap[0x38] = KB_SLASH;
		keymap[0x39] = KB_CAPSLOCK;
		keymap[0x3a] = KB_F1;
		keymap[0x3b] = KB_F2;
		keymap[0x3c] = KB_F3;
		keymap[0x3d] = KB_F4;
		keymap[0x3e] = KB_F5;
		keymap[0x3f] = KB_F6;
		keymap[0x40] = KB_F7;
		keymap[0x41] = KB_F8;
		keymap[0x42] = KB_F9;
		keymap[0x43] = KB_F10;
		keymap[0x44] = KB_F11;
		keymap[0x45] = KB_F12;
		keymap[0x46] = KB_PRINTSCREEN;
		keymap[0x47] = KB_SCROLLLOCK;
		keymap[0x48] = KB_PAUSE;
		keymap[0x49] = KB_INSERT;
		keymap[0x4a] = KB_HOME;
		keymap[0x4b] = KB_PAGEUP;
		keymap[0x4c] = KB_DELETE;
		keymap[0x4d] = KB_END;
		keymap[0x4e] = KB_PAGEDOWN;
		keymap[0x4f] = KB_RIGHT;
		keymap[0x50] = KB_LEFT;
		keymap[0x51] = KB_DOWN;
		keymap[0x52] = KB_UP;
		keymap[0x53] = KB_NUMLOCK;
		keymap[0x54] = KB_KEYPAD_SLASH;
		keymap[0x55] = KB_KEYPAD_MULTIPLY;
		keymap[0x56] = KB_KEYPAD_MINUS;
		keymap[0x57] = KB_KEYPAD_PLUS;
		keymap[0x58] = KB_KEYPAD_ENTER;
		keymap[0x59] = KB_KEYPAD_1;
		keymap[0x5a] = KB_KEYPAD_2;
		keymap[0x5b] = KB_KEYPAD_3;
		keymap[0x5c] = KB_KEYPAD_4;
		keymap[0x5d] = KB_KEYPAD_5;
		keymap[0x5e] = KB_KEYPAD_6;
		keymap[0x5f] = KB_KEYPAD_7;
		keymap[0x60] = KB_KEYPAD_8;
		keymap[0x61] = KB_KEYPAD_9;
		keymap[0x62] = KB_KEYPAD_0;
		keymap[0x63] = KB_KEYPAD_PERIOD;
	}

}
