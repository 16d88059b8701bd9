package com.rentevio.ik.filemanager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 媒体浏览器
 *
 */
public final class MediaBrowser extends FileListFragment {

    /**
     * Builds one FolderItem per parent directory of the cursor's existing files and counts files
     * per directory. For example, rows /m/a.jpg, /m/b.jpg and /n/c.jpg give m with 2 and n with 1.
     * Rows with a null path or a deleted file are skipped, and an empty cursor gives an empty
     * collection.
     */
    private static Collection collectFolders(Cursor cursor) {
        HashMap map = new HashMap();
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            do {
                String path = cursor.getString(columnIndex);
                if (path != null) {
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        // A continue inside a do-while still runs the moveToNext condition, so
                        // skipping a row never stalls the loop.
                        continue;
                    }

                    pathFile = pathFile.getParentFile();
                    FolderItem folder = (FolderItem) map.get(pathFile);
                    if (folder == null) {
                        folder = new FolderItem();
                        folder.path = pathFile.getAbsolutePath();
                        folder.name = pathFile.getName();
                        folder.isFolder = true;
                        map.put(pathFile, folder);
                    }
                    folder.fileCount++;
                }
            } while (cursor.moveToNext());
        }
        return map.values();
    }

    private static List queryFolders(Context context, int type) {
        Cursor cursor = null;
        List result = new ArrayList();

        // Types 0 to 2 pick the image, video or audio table; any other value, such as the 3 passed
        // by listFiles, switches to the document query.
        if (type == 0) {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Files.FileColumns.DATA},
                    null, null, null);
        } else if (type == 1) {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Files.FileColumns.DATA},
                    null, null, null);
        } else if (type == 2) {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Files.FileColumns.DATA},
                    null, null, null);
        } else {
            // 作为文档浏览器时每个文件夹下有几个文档文件
            return queryDocumentFolders(context);
        }

        if (cursor != null) {
            result.addAll(collectFolders(cursor));
            // The results are sorted by name here because the map returns them in no set order.
            Collections.sort(result, new FolderComparator());
            cursor.close();
        }

        return result;
    }

    private static List queryDocumentFolders(Context context) {
        List result = new ArrayList();
        // Matches files by MIME type, largest first. That order does not change the result,
        // because each folder is counted once and the list is sorted by name at the end.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA},
                "(" + MediaStore.Files.FileColumns.MIME_TYPE + "='application/pdf' or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/msword' or " + MediaStore.Files.FileColumns.MIME_TYPE
                        + "='application/mspowerpoint' or " + MediaStore.Files.FileColumns.MIME_TYPE + "='application/vnd.ms-excel')", null, MediaStore.Files.FileColumns.SIZE + " DESC");

        if (cursor != null) {
            HashMap map = new HashMap();
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                do {
                    String path = cursor.getString(columnIndex);
                    if (path != null) {
                        File pathFile = new File(path);
                        if (!pathFile.exists()) {
                            continue;
                        }

                        pathFile = pathFile.getParentFile();
                        FolderItem folder = (FolderItem) map.get(pathFile);
                        // A folder already seen is skipped, so its directory is listed only once,
                        // however many matches it holds.
                        if (folder != null) {
                            continue;
                        }

                        folder = new FolderItem();
                        folder.path = pathFile.getAbsolutePath();
                        folder.name = pathFile.getName();
                        folder.isFolder = true;
                        map.put(pathFile, folder);

                        // 这里扫描有效的文档文件个数
                        File[] files = pathFile.listFiles();
                        // The count comes from the directory listing, not from the query: every
                        // visible regular file with a document extension counts. A listing of null
                        // leaves the count at 0.
                        if (files != null) {
                            for (int i = 0; i < files.length; ++i) {
                                String filename = files[i].getName();
                                if (files[i].isFile()) {
                                    String fileExtension = getFileExtension(filename);
                                    if (containsExtension(documentExtensions, fileExtension)) {
                                        if (!filename.startsWith(".")) {
                                            folder.fileCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            Iterator it = map.values().iterator();
            while (it.hasNext()) {
                FolderItem folder = (FolderItem) it.next();
                // Folders that end with a count of 0 are dropped, for example when every matching
                // file is hidden or lacks a document extension.
                if (folder.fileCount > 0) {
                    result.add(folder);
                }
            }

            Collections.sort(result, new FolderComparator());
        }

        return result;
    }

    @Override
    protected FileFilter createFileFilter(String mimeType) {
        ExtensionFileFilter filter;

        // For the four media types, the filter rejects directories and keeps only files with that
        // type's extensions. Any other value gets a filter that keeps every visible existing
        // entry.
        if ("image/*".equals(mimeType)) {
            filter = new ExtensionFileFilter(imageExtensions);
            filter.setDirectoriesOnly(true);
        } else if ("audio/*".equals(mimeType)) {
            filter = new ExtensionFileFilter(audioExtensions);
            filter.setDirectoriesOnly(true);
        } else if ("video/*".equals(mimeType)) {
            filter = new ExtensionFileFilter(videoExtensions);
            filter.setDirectoriesOnly(true);
        } else if ("document/*".equals(mimeType)) {
            filter = new ExtensionFileFilter(documentExtensions);
            filter.setDirectoriesOnly(true);
        } else {
            filter = new ExtensionFileFilter();
        }

        return filter;
    }

    @Override
    protected boolean isAsyncLoad() {
        return false;
    }

    @Override
    protected List listFiles(String path) {
        List files;
        boolean queryFiles = false;

        Activity activity = getActivity();

        if (path.equals("image/*")) {
            files = queryFolders(activity, 0);
            queryFiles = true;
        } else if (path.equals("video/*")) {
            files = queryFolders(activity, 1);
            queryFiles = true;
        } else if (path.equals("audio/*")) {
            files = queryFolders(activity, 2);
            queryFiles = true;
        } else if (path.equals("document/*")) {
            files = queryFolders(activity, 3);
            queryFiles = true;
        } else {
            files = super.listFiles(path);
        }

        // With exactly one folder, for example when all images sit in one directory, that folder's
        // own listing replaces the single-entry list.
        if (queryFiles && files.size() == 1 && ((FolderItem) files.get(0)).isFolder) {
            path = ((FolderItem) files.get(0)).path;
            files = super.listFiles(path);
        }

        return files;
    }

    @Override
    protected boolean isRemote() {
        return true;
    }

    @Override
    public String toUri(String path) {
        return super.toUri(path);
    }

}
