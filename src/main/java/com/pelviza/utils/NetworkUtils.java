/*
 * Reports whether the device has a connected active network, and times a TCP connect to a given
 * host and port.
 */
package com.pelviza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtils {

    private static final int CONNECT_TIMEOUT = 3000;

    // 是否有可用网络
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 测量到 ip:port 的 TCP 连接耗时,返回毫秒数;连不上时抛出异常
     */
    public String checkIP(String ip, String port) throws IOException {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException; no connection
            // within 3000 ms throws SocketTimeoutException.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), CONNECT_TIMEOUT);
        }
        // The elapsed time also covers resolving the host name, which happens when the
        // InetSocketAddress is built.
        return String.valueOf(System.currentTimeMillis() - start);
    }
}
