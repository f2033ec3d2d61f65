/*
 * Compresses a file or folder into log.zip inside an output directory. ZipFolder opens the archive
 * and passes the source's parent path and name to ZipFiles. ZipFiles walks folders recursively, so
 * entry names are relative to that parent and start with the source name. Errors are printed
 * rather than thrown, and the archive is finished and closed once it has been opened.
 */
package com.pelviza.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 描述：ZIP压缩工具类
 */
public class ZipUtils {
    private static final String TAG = "ZipUtils";

    /**
     * @param sourceDir 待压缩文件夹地址
     * @param outputDir 输出文件夹地址
     */
    public static void ZipFolder(String sourceDir, String outputDir) {
        ZipOutputStream outputStream = null;
        try {
            File file = new File(sourceDir);
            File zipPath = new File(outputDir);
            if (!zipPath.exists()) zipPath.mkdirs();
            File targetZip = new File(zipPath, "log.zip");
            outputStream = new ZipOutputStream(new FileOutputStream(targetZip));
            // For a source of /a/logs this passes "/a/" and "logs", so a file /a/logs/x.txt
            // becomes the entry logs/x.txt.
            ZipFiles(file.getParent() + File.separator, file.getName(), outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Logs completion even when an exception was caught above.
            Log.e(TAG, "ZipFolder: 完成压缩");
            if (null != outputStream) {
                try {
                    outputStream.finish();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩文件
     *
     * @param folderString 父目录
     * @param fileString   文件和文件夹的名称
     * @param zipOutputSteam
     * @throws Exception
     */
    private static void ZipFiles(String folderString,String fileString,ZipOutputStream zipOutputSteam) throws Exception {
        if(zipOutputSteam==null)
            return;
        FileInputStream inputStream = null;
        try{
            File file=new File(folderString+fileString);
            if(!file.isFile()){
                //判断是否为文件夹
                String[] fileList = file.list();
                // An empty folder still gets an entry ending in a separator so it appears in the
                // archive. Non-empty folders are represented only by their files.
                if(fileList.length<=0){
                    //文件夹
                    zipOutputSteam.putNextEntry(new ZipEntry(fileString + File.separator));
                    zipOutputSteam.closeEntry();
                }
                // Child names are joined with "/" so nested entries keep their path under the
                // source folder.
                for(int i=0;i<fileList.length;i++){
                    //递归压缩文件
                    ZipFiles(folderString, fileString + "/" + fileList[i], zipOutputSteam);
                }
            }else{
                //文件
                ZipEntry zipEntry = new ZipEntry(fileString);
                inputStream = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);
                int read = 0;
                // Copies the file in 4096-byte chunks into the current entry, which closeEntry
                // ends before the next one begins.
                byte[] buffer = new byte[4096];//缓冲区的设置
                while ((read = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, read);
                }
                zipOutputSteam.closeEntry();
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
