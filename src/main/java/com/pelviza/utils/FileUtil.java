/*
 * Appends error text to files under the app's external storage directory, and deletes directory
 * trees recursively.
 */
package com.pelviza.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * 追加写入 <存储目录>/error/fileName,存储目录不可用时不写
     */
    public static void writeToSdCard(Context context, String content, String fileName) {
        String path = FileSavePathUtil.getPath(context);
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path, "error");
        // The result of mkdirs is ignored; if the folder cannot be created, opening the file fails
        // and only the catch below logs it.
        dir.mkdirs();
        // Append mode adds to an existing file rather than replacing it; the text is written as
        // UTF-8.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName), true)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 删除目录及其内容
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // The result says only whether the top directory itself went; a child that failed to
        // delete leaves it non-empty, so this returns false.
        return dir.delete();
    }
}
