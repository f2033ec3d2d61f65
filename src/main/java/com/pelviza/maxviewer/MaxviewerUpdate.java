/*
 * Fetches a plain-text update config, downloads a newer APK through DownloadHelper, and opens the
 * package installer for it. checkUpdateConfig sends an asynchronous OkHttp GET. Its callback reads
 * the "version:" and "path:" lines, compares the version with the installed one through
 * needUpgrade, and calls startDownloadAPK. Every file check works under the Maxviewer folder of
 * FileSavePathUtil's path, where an "update" flag file, whose first line holds a version, sits
 * beside Maxviewer.apk. install deletes that flag, so later checks no longer report a pending
 * update.
 */
package com.pelviza.maxviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelviza.manager.DownloadHelper;
import com.pelviza.utils.FileSavePathUtil;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MaxviewerUpdate implements Serializable {
	private String TAG = "MaxviewerUpdate";
	private Context context;

	public static String DOWNLOAD_FOLDER_NAME = "Maxviewer";
	public static String DOWNLOAD_FILE_NAME = "Maxviewer.apk";
	public static String DOWNLOAD_UPDATE_FLAG_NAME = "update";

	public MaxviewerUpdate(Context context){
		this.context = context;
	}

	public void checkSavePath(String url, String version)
	{
		Log.e(TAG, "checkSavePath 检测存储路径 ");
		String savePath = FileSavePathUtil.getPath(context);
		if(StringUtils.isEmpty(savePath))
		{
			return;
		}
		startDownloadAPK(url, version);
		Log.e(TAG, "checkSavePath: 能保存，可下载 ");
	}
	/**
	 * Guards run in this order: no storage path, then an empty url, then the same version already
	 * on disk. Only when all three pass does DownloadHelper.download start, and nothing tells the
	 * caller which case applied.
	 */
	public void startDownloadAPK(String url, String version) {
		String savePath = FileSavePathUtil.getPath(context);
		if(StringUtils.isEmpty(savePath))
		{
			Log.e(TAG, "check download path failed");
			return;
		}

		if (StringUtils.isEmpty(url))
		{
			return;
		}

		if(checkUpdateFileVersion(version))
		{
			Log.i(TAG, "already download version " + version);
			return;
		}

		DownloadHelper.download(context, url, version);

	}

	/**
	 * True only when the folder, the flag file and the APK all exist; the version inside the flag
	 * is not read, and an exception is logged and gives false.
	 */
	public boolean checkUpdateFile()
	{
		String savePath = FileSavePathUtil.getPath(context);
		if(StringUtils.isEmpty(savePath))
		{
			return false;
		}
		try {
			File parent = new File(savePath, DOWNLOAD_FOLDER_NAME);
			Log.e(TAG, "check " + parent);
			if(!parent.exists())
			{
				return false;
			}

			File updateFlag = new File(savePath, DOWNLOAD_FOLDER_NAME + "/" + DOWNLOAD_UPDATE_FLAG_NAME);
			Log.e(TAG, "check updateFlag " + updateFlag);
			if(!updateFlag.exists())
			{
				Log.e(TAG, "check update 标记不存在");
				return false;
			}
			File updateFile = new File(parent, DOWNLOAD_FILE_NAME);
			Log.e(TAG, "check updateFile " + updateFile);
			if(!updateFile.exists())
			{
				return false;
			}

			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "checkUpdateFile Exception " + e.toString());
		}
		return false;
	}

	/**
	 * True when the flag and the APK both exist and the flag's first line equals version exactly,
	 * so "1.3" matches but "1.3 " does not. Missing files or a read error give false, while a
	 * missing storage path gives true, which makes startDownloadAPK skip the download.
	 */
	public boolean checkUpdateFileVersion(String version)
	{
		String savePath = FileSavePathUtil.getPath(context);
		if(StringUtils.isEmpty(savePath))
		{
			return true;
		}
		try {
			File parent = new File(savePath, DOWNLOAD_FOLDER_NAME);
			Log.i(TAG, "check " + parent);
			if(parent.exists())
			{
				File updateFlag = new File(parent, DOWNLOAD_UPDATE_FLAG_NAME);
				Log.i(TAG, "check updateFlag " + updateFlag);
				if(updateFlag.exists())
				{
					File updateFile = new File(parent, DOWNLOAD_FILE_NAME);
					Log.i(TAG, "check updateFile " + updateFile);
					if(updateFile.exists())
					{
						FileInputStream ca = new FileInputStream(updateFlag);
						InputStreamReader ir = new InputStreamReader(ca);
						BufferedReader ireader = new BufferedReader(ir);
						String versionNumber = ireader.readLine();
						ca.close();
						Log.i(TAG, "check updateFlag version " + versionNumber);
						// version must be non-null here; an empty flag file makes readLine return
						// null, which never matches.
						if(version.equals(versionNumber)){
							return true;
						}
					}
				}
				else
				{
					Log.i(TAG, "update 标记不存在 ");
				}
			}
			return false;
		}
		catch (Exception e)
		{
			Log.e(TAG, "checkUpdateFileVersion Exception " + e.toString());
		}
		return false;
	}

	/**
	 * Returns at once. onFailure only logs, and onResponse runs on OkHttp's callback thread, so
	 * startDownloadAPK is called off the main thread.
	 */
	public void checkUpdateConfig() {
		Log.e(TAG, "<checkUpdateConfig> start url " + constants.Update_Config_Url);

		OkHttpClient okHttpClient = new OkHttpClient();
		final Request request = new Request.Builder()
				.url(constants.Update_Config_Url)
				.get()
				.build();

		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "check update config failed");
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String str = response.body().string();
				Log.i(TAG, "onResponse config: " + str);

				// Lines are matched by prefix: "version: 1.3" becomes " 1.3" after index 8 and
				// "1.3" after trim, and "path:" is five characters long. A later line with the
				// same prefix overwrites an earlier one.
				String lines[] = str.split("\n");
				String upgradeVersion = null;
				String path = null;

				for (String line : lines) {
					Log.d(TAG, "onPostExecute: lines --  " + line);
					if (line.startsWith("version:")) {
						upgradeVersion = line.substring(8).trim();
						Log.i(TAG, "upgrade version: " + upgradeVersion);
					} else if (line.startsWith("path:")) {
						path = line.substring(5).trim();
						Log.i(TAG, "path: " + path);
					}
				}

				// Both keys must be non-empty; the download URL is Update_File_Url with path
				// appended directly, with no separator added.
				if ((!StringUtils.isEmpty(upgradeVersion)) && (!StringUtils.isEmpty(path)) ) {
					String curVer = StringUtils.getVerName(context);
					boolean need = needUpgrade(curVer, upgradeVersion);
					if(!need) {
						Log.i(TAG, "current version " + curVer + " < upgrade version " + upgradeVersion);
						return;
					}
					String url = constants.Update_File_Url + path;
					Log.i(TAG, "fileUrl " + url);
					startDownloadAPK(url, upgradeVersion);

				} else {
					Log.i(TAG,"config file error");

				}
			}
		});
	}

	/**
	 * Compares dotted versions part by part as integers, padding the shorter one with zeros. "1.2"
	 * against "1.2.1" compares 1=1, then 2=2, then 0<1, and returns true; "1.10" against "1.9"
	 * returns false since 10>9. Equal versions return false, and a non-integer part throws
	 * NumberFormatException.
	 */
	public boolean needUpgrade(String current, String upgrade)
	{
		String[] curParts = current.split("\\.");
		String[] upParts = upgrade.split("\\.");

		int length = Math.max(curParts.length, upParts.length);

		for (int i = 0; i < length; i++) {
			int curPart = i < curParts.length ? Integer.parseInt(curParts[i]) : 0;
			int upPart = i < upParts.length ? Integer.parseInt(upParts[i]) : 0;
			Log.i(TAG, "current " + curPart + " upgrade " + upPart);
			if (curPart < upPart) {
				return true;
			} else if (curPart > upPart) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Needs both the APK and the flag. The flag is deleted before the intent starts, so the update
	 * is no longer marked pending whatever the install's outcome. Returns true once the intent is
	 * built, even if startActivity throws, since that error is only logged.
	 */
	public boolean install()
	{
		String savePath = FileSavePathUtil.getPath(context);
		if (StringUtils.isEmpty(savePath)) {
			return false;
		}
		try {
			Log.i(TAG, "install start");


			File parent = new File(savePath, DOWNLOAD_FOLDER_NAME);
			File updateFile = new File(parent, DOWNLOAD_FILE_NAME);
			if (!updateFile.exists()) {
				Log.i(TAG, "install file does not exist");
				return false;
			}

			File updateFlag = new File(parent, DOWNLOAD_UPDATE_FLAG_NAME);
			if (!updateFlag.exists()) {
				Log.i(TAG, "install flag does not exist");
				return false;
			}

			Log.i(TAG, "delete updateFlag " + updateFlag);
			updateFlag.delete();

			Log.i(TAG, "create install intent ");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Log.i(TAG, "create install intent1111 ");
			// 检测当前Android版本是否为Android7.0及以上
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Log.i(TAG, "create install intent1 check provider");
				// From Android 7.0, file URIs cannot be handed to other apps, so the APK goes
				// through a FileProvider content URI with temporary read permission; the authority
				// must match a provider declared in the manifest.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri uri = FileProvider.getUriForFile(this.context, "com.pelviza.vegarena.provider", updateFile);
				Log.i(TAG, "uri " + uri.toString());
				intent.setDataAndType(uri, "application/vnd.android.package-archive");

			} else { // Android7.0以下
				// Below 7.0 the installer opens the path directly, so the folder and the APK are
				// made readable and executable for all users.
				parent.setExecutable(true, false);
				parent.setReadable(true, false);
				updateFile.setExecutable(true, false);
				updateFile.setReadable(true, false);
				intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
			}
			Log.e(TAG, "install: install true");
			try
			{
				this.context.startActivity(intent);
			}
			catch (Exception e)
			{
				Log.e(TAG, "start activity error " + e.toString());
			}
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "install Exception " + e.toString());
		}
		return false;

	}


	public void destory()
	{
		Log.i(TAG, "destory");
	}
}
