/*
 * Keeps the favorites list in a lazily created singleton. The list is loaded from a JSON file in
 * the app storage directory on creation, and the whole file is rewritten after each change. The
 * file holds an array of objects with path and name; cachedUri is not stored. Mutators are
 * synchronized, while getEntries hands out the live list that the adapter reads directly.
 */
package com.rentevio.ik.filemanager;

import android.util.JsonWriter;

import com.rentevio.whiteboard.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏文件夹管理器
 */
public final class FavoritesManager {
    private static FavoritesManager instance;

    public static FavoritesManager getInstance() {
        if (instance == null) {
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new FavoritesManager();
                }
            }
        }
        return instance;
    }

    /**
     * 收藏项目
     */
    private List entries = new ArrayList();
    /**
     * 操作目录
     */
    private File favoritesDir = App.getStorageDir();
    /**
     * 操作文件
     */
    private File favoritesFile = new File(favoritesDir, "favorites");

    private FavoritesManager() {
        load();
    }

    /**
     * 反序列化
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void load() {
        // A missing or empty file leaves the list empty.
        if (favoritesFile.exists() && favoritesFile.length() > 0) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(favoritesFile);
                // The buffer is sized to the file length, and its bytes are decoded as UTF-8 JSON.
                byte[] buffer = new byte[(int) favoritesFile.length()];
                in.read(buffer);
                JSONArray jsonArray = new JSONArray(new String(buffer, "UTF-8"));
                // The list is cleared only after the text parses as an array. If an item lacks
                // path or name, the loop throws midway and keeps the entries added before it;
                // errors are only printed.
                entries.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    FavoriteEntry entry = new FavoriteEntry(
                            jsonItem.getString("path"),
                            jsonItem.getString("name")
                    );
                    entries.add(entry);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * 序列化
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void save() {
        // Creates the storage directory first, so opening the file does not fail when the
        // directory does not exist yet.
        if (!favoritesDir.exists()) {
            favoritesDir.mkdirs();
        }

        Writer writer = null;
        JsonWriter jsonWriter = null;
        try {
            // Opening the stream truncates the file, so each save replaces the old contents with
            // the full current list.
            writer = new OutputStreamWriter(new FileOutputStream(favoritesFile), "UTF-8");
            jsonWriter = new JsonWriter(writer);
            jsonWriter.beginArray();
            for (Iterator it = entries.iterator(); it.hasNext();) {
                FavoriteEntry entry = (FavoriteEntry) it.next();
                jsonWriter.beginObject();
                jsonWriter.name("path").value(entry.path);
                jsonWriter.name("name").value(entry.name);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the JsonWriter flushes the JSON and closes the underlying writer. The writer
            // is closed separately in case the JsonWriter was never created.
            if (jsonWriter != null) {
                try { jsonWriter.close(); } catch (IOException ignored) { }
            }
            if (writer != null) {
                try { writer.close(); } catch (IOException ignored) { }
            }
        }
    }

    /**
     * 添加一个文件到收藏
     */
    public synchronized void add(FolderItem folder) {
        // Paths are the identity: adding a path that is already present changes nothing and skips
        // the save.
        for (Iterator it = entries.iterator(); it.hasNext();) {
            FavoriteEntry entry = (FavoriteEntry) it.next();
            if (entry.path.equals(folder.path)) {
                return;
            }
        }

        entries.add(new FavoriteEntry(folder.path, folder.name));
        save();
    }

    /**
     * 检查一个文件是否在收藏列表中
     */
    public synchronized boolean contains(FolderItem folder) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            FavoriteEntry entry = (FavoriteEntry) it.next();
            if (entry.path.equals(folder.path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从收藏中删除一个文件或文件夹
     */
    public synchronized void remove(FolderItem folder) {
        // The index is counted alongside the iterator. The removal by index is followed by break,
        // so the iterator is never advanced after the list has changed.
        int i = 0;
        for (Iterator it = entries.iterator(); it.hasNext();) {
            FavoriteEntry entry = (FavoriteEntry) it.next();
            if (entry.path.equals(folder.path)) {
                entries.remove(i);
                save();
                break;
            }
            i++;
        }
    }

    /**
     * 列出所有的收藏数据
     */
    public List getEntries() {
        return entries;
    }

    /**
     * 删除指定位置的收藏
     */
    public synchronized void removeAt(int position) {
        // An out-of-range position throws before anything is saved.
        entries.remove(position);
        save();
    }

    /**
     * 清空收藏列表
     */
    public synchronized void clear() {
        // Clearing an empty list skips rewriting the file.
        if(entries.size() > 0) {
            entries.clear();
            save();
        }
    }
}
