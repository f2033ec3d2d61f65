/*
 * Plain holder for a data string and a file field.
 */
package com.pelviza.websocket;

public class LogUploadParams {
    public String data;
    //文件路径
    public String file;

}
