/*
 * Small file helpers: hand a downloaded file to the media scanner, add up the size of a file or
 * folder recursively, and create an empty file that the scanner then indexes.
 */
package com.rentevio.ik.filemanager;

import android.content.Context;

import com.c.device.FileUtils;

import java.io.File;

/**
 * Local file helpers for transfers and the picker.
 */
class FileOpener {

    /**
     * 处理已下载的文件：通知系统媒体库扫描，使其出现在文件选择器中。打开文件由下载完成时的 Snackbar 提供。
     */
    static void open(Context context, File file) {
        FileUtils.scanMedia(context, file);
    }

    /**
     * 获取文件大小，文件夹为其中所有文件大小之和
     */
    static long getFileSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null when the folder cannot be read, and such a folder counts as size
        // 0.
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 准备文件：不存在时创建空文件并交给媒体库扫描，文档页按 PDF 的 MIME 类型从媒体库查询。
     */
    static void prepareFile(Context context, File dir, String name) {
        File file = new File(dir, name);
        // An existing file is left untouched and not scanned again; the scan runs only if writing
        // the empty file succeeds.
        if (!file.exists() && FileUtils.writeBytes(file, new byte[0], 0, 0)) {
            FileUtils.scanMedia(context, file);
        }
    }
}
