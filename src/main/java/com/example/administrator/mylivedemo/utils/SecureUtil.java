package com.example.administrator.mylivedemo.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption: AES/ECB/PKCS5Padding with the MD5 of the user's salt as key, Base64 without
 * line breaks.
 */
public class SecureUtil {

    public static String encrypt(String content, String salt) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(salt.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
