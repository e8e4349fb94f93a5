/*
 * Helpers for the converter's files. getFiles walks a folder tree and collects files by extension,
 * getFileOrFilesSize sums bytes and converts them to a unit, and startDoc hands a file to another
 * app. getFiles keeps its hits in a static list that lasts between calls. Call clearFiles before
 * each new scan, or earlier results come back again.
 */
package com.syritec.filetransform.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.syritec.filetransform.bean.FileBean;
import com.syritec.secretphoto.utils.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具：扫描、路径、大小和打开文件
 */
public class FileUtils {

    /**
     * Must match the authority of the FileProvider the app declares, or getUriForFile cannot build
     * URIs for paths.
     */
    public static final String AUTHORITY = "com.syritec.secretphoto.provider";

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * 扫描结果，getFiles 逐层累加，clearFiles 清空
     */
    private static List<FileBean> files = new ArrayList<>();

    public static void clearFiles() {
        files.clear();
    }

    /**
     * 递归查找 path 下扩展名在 types 中的文件（不分大小写），返回累计的结果
     */
    public static List<FileBean> getFiles(String path, String[] types) {
        // listFiles returns null when path is not a readable directory, which ends this level
        // without adding anything.
        File[] list = new File(path).listFiles();
        if (list != null && types != null) {
            for (File file : list) {
                if (file.isDirectory()) {
                    // The recursive call adds into the same static list; its returned copy is
                    // ignored.
                    getFiles(file.getAbsolutePath(), types);
                } else {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    if (dot < 0) {
                        continue;
                    }
                    // Only the text after the last dot counts, lower-cased, so "Report.PDF"
                    // matches the type "pdf". Each entry of types must itself be lower case to
                    // match.
                    String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
                    for (String type : types) {
                        if (type.equals(ext)) {
                            files.add(new FileBean(file.getAbsolutePath(), name, ext));
                            break;
                        }
                    }
                }
            }
        }
        // A copy is returned so callers can change their list without touching the accumulated
        // results.
        return new ArrayList<>(files);
    }

    /**
     * 转换结果保存目录，以分隔符结尾
     */
    public static String getFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "FileTransform");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getQQPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/QQfile_recv";
    }

    public static String getWeiXinPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/MicroMsg/Download";
    }

    /**
     * 文件或文件夹的大小，sizeType 为 1 B、2 KB、3 MB、4 GB
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        return FormetFileSize(getSize(new File(filePath)), sizeType);
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            // File.length() is 0 for a missing file, so a bad path gives size 0.
            return file.length();
        }
        long size = 0;
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                size += getSize(f);
            }
        }
        return size;
    }

    /**
     * 字节数换算成 sizeType 的单位，保留两位小数
     */
    public static double FormetFileSize(long fileS, int sizeType) {
        double size;
        switch (sizeType) {
            case SIZETYPE_KB:
                size = fileS / 1024.0;
                break;
            case SIZETYPE_MB:
                size = fileS / 1048576.0;
                break;
            case SIZETYPE_GB:
                size = fileS / 1073741824.0;
                break;
            default:
                size = fileS;
                break;
        }
        // For example, 1536 bytes with SIZETYPE_KB gives 1.5, and 1000 bytes with SIZETYPE_MB
        // gives about 0.00095, which rounds to 0.0. Any other sizeType returns the raw byte count.
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String getMimeType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    public static Uri getUri(Context context, String path) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    /**
     * 用其他应用打开文件
     */
    public static void startDoc(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, path), getMimeType(path));
        // The read grant lets the receiving app open the content URI, and NEW_TASK allows starting
        // from a non-Activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast("没有可以打开此文件的应用");
        }
    }
}
