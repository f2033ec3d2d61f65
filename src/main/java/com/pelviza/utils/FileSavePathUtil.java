/*
 * Returns the path of the app's external files directory, or an empty string when
 * getExternalFilesDir returns null.
 */
package com.pelviza.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件存储根目录:应用的外部文件目录,不可用时为空串
 */
public class FileSavePathUtil {

    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? "" : dir.getPath();
    }
}
