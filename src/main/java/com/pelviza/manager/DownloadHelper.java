/*
 * Downloads a file from a URL on an AsyncTask background thread into a fixed folder under the
 * app's save path, then records the new version in a flag file beside it. download() only builds
 * and starts the task; doInBackground does all network and file work and returns whether the file
 * was saved, and onPostExecute just logs that result. A download that fails, whether on an error
 * status or mid-copy, deletes the target file, so the flag file is written only after a stream has
 * been read to its end.
 */
package com.pelviza.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelviza.maxviewer.MaxviewerUpdate;
import com.pelviza.utils.FileSavePathUtil;
import com.pelviza.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    /**
     * Returns at once; the outcome is only logged when the task finishes, so callers get no result
     * back.
     */
    public static void download(Context context, String urlStr, String newVersion) {
        new DownloadAsyncTask(context, urlStr, newVersion).execute();
    }


    public static class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {
        Context mContext;
        String urlStr;
        /**
         * Written as is into the update flag file after a successful download.
         */
        String version;

        public DownloadAsyncTask(Context context, String urlStr, String newVersion) {
            mContext = context;
            this.urlStr = urlStr;
            this.version = newVersion;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Log.e(TAG, "下载地址 " + urlStr);

            // An empty save path ends the task with false before any folder, file or connection is
            // made.
            String parentPath = FileSavePathUtil.getPath(mContext);
            if (StringUtils.isEmpty(parentPath)) {
                return false;
            }
            File downFile = new File(parentPath, MaxviewerUpdate.DOWNLOAD_FOLDER_NAME);
            if (!downFile.exists()) {
                // mkdir creates only this last level, so parentPath itself must already exist for
                // the folder to appear.
                downFile.mkdir();
            }
            File apkFile = new File(downFile, MaxviewerUpdate.DOWNLOAD_FILE_NAME);
            boolean downloaded = false;
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both connecting and reading time out after 60 000 ms; a timeout while opening
                // the stream is caught just below and ends the task with false.
                conn.setConnectTimeout(60 * 1000);
                conn.setReadTimeout(60 * 1000);
                InputStream is;
                try {
                    is = conn.getInputStream();
                } catch (SocketTimeoutException e) {
                    Log.e(TAG, "downloadApk: 下载超时");
                    conn.disconnect();
                    return false;
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "download apk exception " + e.toString());
                    conn.disconnect();
                    return false;
                }
                // Opening the output truncates any earlier file of the same name.
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[256];
                int numRead = 0;
                conn.connect();
                // floating point so that small or unknown content lengths do not divide by zero
                double fileSize = conn.getContentLength();
                int responseCode = conn.getResponseCode();
                // An error status copies nothing and leaves downloaded false, so the empty file
                // created above is deleted below.
                if (responseCode >= 400) {
                    conn.disconnect();
                } else {
                    while (is != null) {
                        numRead = is.read(buf);
                        int progress = (int) (count / (fileSize / 100));
                        count += numRead;
                        if (numRead <= 0) {
                            break;
                        }
                        fos.write(buf, 0, numRead);
                    }
                    conn.disconnect();
                    downloaded = true;
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                downloaded = false;
            }

            if (!downloaded) {
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                return false;
            }

            String path = FileSavePathUtil.getPath(mContext);
            // Same parent path and folder as the saved file, so the flag sits next to it.
            File updateFile = new File(path,
                    MaxviewerUpdate.DOWNLOAD_FOLDER_NAME + "/" + MaxviewerUpdate.DOWNLOAD_UPDATE_FLAG_NAME);
            // An existing flag file is kept as it is, so its version is not replaced by this
            // download's.
            if (!updateFile.exists()) {
                try {
                    updateFile.createNewFile();
                    FileWriter fileWriter = new FileWriter(updateFile);
                    fileWriter.write(version);
                    fileWriter.close();
                    Log.i(TAG, "creat update flag " + version);
                } catch (Exception e) {
                    Log.e(TAG, "creat update flag Exception " + e.toString());
                }
            }
            // True even if writing the flag failed, since that error is only logged.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.e(TAG, "onPostExecute: 下载结果 " + aBoolean);
        }
    }


}
