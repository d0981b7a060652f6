/*
 * Persists one Java-serialized object per key as the file "object_<key>" in the app's internal
 * files directory. save overwrites, load returns null for a missing file or any read failure, and
 * remove deletes the file; save and load log their exceptions instead of throwing them.
 */
package com.android.common.net;

import com.android.circle.SampleApplicationLike;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 在应用私有目录下按key保存/读取/删除一个可序列化对象
 */
public class ObjectStore {

    private ObjectStore() {
    }

    /**
     * 保存对象(须可序列化)
     */
    public static void save(Object obj, String key) {
        // FileOutputStream truncates an existing file, so the key's previous object is replaced;
        // try-with-resources closes the streams.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(key)))) {
            out.writeObject(obj);
        } catch (Exception e) {
            LogUtil.error("ObjectStore.save", e.toString());
        }
    }

    /**
     * 读取对象,没有或读取失败时返回null
     */
    public static Object load(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            LogUtil.error("ObjectStore.load", e.toString());
            return null;
        }
    }

    /**
     * 删除对象
     */
    public static void remove(String key) {
        // The boolean result of delete is ignored, so removing a missing key does nothing.
        fileOf(key).delete();
    }

    private static File fileOf(String key) {
        // Depends on SampleApplicationLike.appContext being set before any call.
        return new File(SampleApplicationLike.appContext.getFilesDir(), "object_" + key);
    }
}
