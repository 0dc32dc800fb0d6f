/*
 * Stores and loads Java-serialised objects, one file per key, in a folder under the app's cache
 * directory. get creates that folder when missing and returns a new instance over it. put writes
 * with ObjectOutputStream and getAsObject reads back with ObjectInputStream. Both log and swallow
 * errors, so a caller sees a failed read only as null.
 */
package com.zalrador.market.ui.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存，每个键一个文件，保存在应用缓存目录的 ACache 文件夹下
 */
public class ACache {

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /**
     * The file name is the key's hashCode in decimal, e.g. "a" gives 97; a null key throws
     * NullPointerException.
     */
    private File fileOf(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    /**
     * 保存对象
     */
    public void put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            // FileOutputStream replaces any earlier file for this key.
            out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取对象，没有或读取失败时返回 null
     */
    public Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller must cast the result to the type it stored. A class that can't be found
            // at read time gives ClassNotFoundException and returns null, just like a missing
            // file.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * QQ号：5到11位数字，不以0开头
     */
    public boolean isQQNO(String qq) {
        // matches requires the whole string to fit, so 12345a fails; this check reads no cache
        // state.
        return qq != null && qq.matches("[1-9][0-9]{4,10}");
    }
}
