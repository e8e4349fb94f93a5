/*
 * Classifies a path by its lower-cased ending, with one list of extensions per kind; a null path
 * matches no kind.
 */
package com.syritec.secretphoto.utils;

import java.util.Locale;

/**
 * 按扩展名判断文件类型。
 */
public class ImageUtils {

    private static boolean endsWith(String path, String... extensions) {
        // Locale.ROOT keeps lower-casing the same under every device locale, so .JPG matches .jpg.
        String lower = path == null ? "" : path.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            // Only the ending is tested, so photo.jpg.txt is not an image.
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String path) {
        return endsWith(path, ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
    }

    public static boolean isVideo(String path) {
        return endsWith(path, ".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv");
    }

    public static boolean isWord(String path) {
        return endsWith(path, ".doc", ".docx");
    }

    public static boolean isExcel(String path) {
        return endsWith(path, ".xls", ".xlsx");
    }

    public static boolean isPPt(String path) {
        return endsWith(path, ".ppt", ".pptx");
    }

    public static boolean isPDF(String path) {
        return endsWith(path, ".pdf");
    }
}
