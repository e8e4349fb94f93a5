/*
 * Hides a media file by moving it into the app's files directory under an encrypted name. It
 * restores the file by decrypting the name and moving it into DCIM/Camera. Names are encrypted
 * with AES-CBC, using a key taken from a SHA-256 digest and a fresh random IV per call that is
 * stored in front of the ciphertext. Both directions share move and then ask the media scanner to
 * rescan the affected path.
 */
package com.syritec.secretphoto.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文件名 AES 加密：加入相册的文件移入应用私有目录，文件名换成加密后的名字（随机 IV + 密文，URL 安全 Base64），
 * 内容不变仍可查看；恢复时解密文件名，移回 DCIM。
 */
public class AESUtils3 {

    private static final String TAG = "AESUtils3";
    private static final String KEY = "smni";
    private static final String DIR_NAME = "secret";
    /**
     * URL_SAFE uses - and _ instead of + and /, so no slash can appear in a file name, and NO_WRAP
     * avoids newlines. encrypt and decrypt must use the same flags.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * 把文件移到私有目录并以加密名保存，返回新路径；移动失败时文件留在原处，返回原路径。
     */
    public static String encryptFile(Context context, String path) {
        File src = new File(path);
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the name is encrypted. A null result means encryption failed, and the file is left
        // where it was.
        String name = encrypt(src.getName(), KEY);
        if (name == null) {
            return path;
        }
        File dest = new File(dir, name);
        if (!move(src, dest)) {
            return path;
        }
        // Scans the old path, which no longer holds the file, so the media store can update its
        // entry for it.
        MediaScannerConnection.scanFile(context, new String[]{src.getAbsolutePath()}, null, null);
        return dest.getAbsolutePath();
    }

    /**
     * 把私有目录里的文件以解密后的原名移回 DCIM/Camera，同名已存在时加序号，返回新路径。
     */
    public static String decryptFile(Context context, String path) {
        File src = new File(path);
        File dir = new File(new File(Environment.getExternalStorageDirectory(), "DCIM"), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // If the name is not an encrypted one, decrypt returns it unchanged and the file is
        // restored under that name.
        String name = decrypt(src.getName(), KEY);
        File dest = new File(dir, name);
        // Splits at the last dot for numbering; a leading dot or no dot means no extension, so
        // .nomedia stays whole. If IMG_1.jpg already exists, the file becomes IMG_1(1).jpg, then
        // IMG_1(2).jpg on the next clash.
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; dest.exists(); i++) {
            dest = new File(dir, base + "(" + i + ")" + ext);
        }
        if (!move(src, dest)) {
            return path;
        }
        // Here the new path is scanned so the restored file appears in the media store.
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
        return dest.getAbsolutePath();
    }

    private static String encrypt(String content, String key) {
        try {
            // 16 bytes is the AES block size, which CBC requires for its IV.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // Output is the IV followed by the ciphertext, and decrypt relies on the first 16
            // bytes being the IV. A 9-byte name pads to 16 bytes of ciphertext, giving 32 bytes in
            // all and 43 Base64 characters.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, FLAGS);
        } catch (Exception e) {
            Log.e(TAG, "encrypt", e);
            return null;
        }
    }

    /**
     * 解密 encrypt 得到的名字；不是加密名时原样返回。
     */
    public static String decrypt(String content, String key) {
        try {
            byte[] in = Base64.decode(content, FLAGS);
            // Input of 16 bytes or fewer cannot hold an IV plus one cipher block, so it is treated
            // as a plain name.
            if (in.length <= 16) {
                return content;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(Arrays.copyOfRange(in, 0, 16)));
            return new String(cipher.doFinal(Arrays.copyOfRange(in, 16, in.length)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Invalid Base64, bad padding or a mismatched key all end here and return the input
            // unchanged.
            Log.e(TAG, "decrypt", e);
            return content;
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // SHA-256 gives 32 bytes; keeping the first 16 yields an AES-128 key, and the same text
        // always yields the same key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /**
     * 先重命名；跨分区时改为复制后删除源文件。
     */
    private static boolean move(File src, File dest) {
        // Also rejects directories and missing files.
        if (!src.isFile()) {
            return false;
        }
        // renameTo fails across file systems, such as shared storage to internal storage, and that
        // is when the copy branch runs.
        if (src.renameTo(dest)) {
            return true;
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "move", e);
            // Removes the partial copy; the source is still intact.
            dest.delete();
            return false;
        }
        // Success now depends on deleting the source, and a false return here leaves both files in
        // place.
        return src.delete();
    }
}
