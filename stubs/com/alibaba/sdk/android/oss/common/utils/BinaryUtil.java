/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), a cloud-storage client that
 * the registry does not serve.  MD5 digests of files, as Base64 or lower-case hex.
 */
package com.alibaba.sdk.android.oss.common.utils;

import android.util.Base64;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BinaryUtil {
    private static byte[] md5(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toBase64String(byte[] binaryData) {
        return Base64.encodeToString(binaryData, Base64.NO_WRAP);
    }

    public static String getMd5StrFromBytes(byte[] md5bytes) {
        StringBuilder sb = new StringBuilder(md5bytes.length * 2);
        for (byte b : md5bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] calculateMd5(String filePath) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            return md5(in);
        }
    }

    public static String calculateBase64Md5(String filePath) throws IOException {
        return toBase64String(calculateMd5(filePath));
    }

    public static String calculateMd5Str(String filePath) throws IOException {
        return getMd5StrFromBytes(calculateMd5(filePath));
    }

    /** The stream is read from its current place; the descriptor stays open. */
    public static String calculateMd5Str(FileDescriptor fd) throws IOException {
        return getMd5StrFromBytes(md5(new FileInputStream(fd)));
    }
}
