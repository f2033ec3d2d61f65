/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding, using the UTF-8 bytes of a key
 * string; decrypt uses the shared KEY, which StringUtils.getShareUrl also uses to encrypt share
 * codes. Also reads a whole file into memory.
 */
package com.pelviza.utils;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 认证服务消息与分享码的 AES 解密(Base64 文本),以及文件读取
 */
public class CLDUtil {

    static final String KEY = "REPLACE_WITH_KEY";
    static final String AES_MODE = "AES/ECB/PKCS5Padding";

    /**
     * AES takes only 16, 24 or 32 key bytes, so cipher init throws for a key string of any other
     * UTF-8 byte length.
     */
    static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    // 认证服务的每条文本消息
    public static String decrypt(String data) throws Exception {
        return AESDecrypt(data, KEY);
    }

    public static String AESDecrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static byte[] File2Bytes(String path) throws IOException {
        File file = new File(path);
        // The array is sized from file.length() before reading; readFully throws EOFException if
        // the file turns out shorter.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }
}
