/*
 * Holds one favorite's path and display name. cachedUri is filled lazily by the list adapter and
 * is never written to the favorites file.
 */
package com.rentevio.ik.filemanager;

/**
 * 收藏项目
 */
public class FavoriteEntry {
    /**
     * 文件路径
     */
    public String path;
    /**
     * 名称
     */
    public String name;
    /**
     * 缓存的URI
     */
    public Object cachedUri;

    FavoriteEntry(String path, String name) {
        super();
        this.path = path;
        this.name = name;
    }

}
