package com.android.common.net;

import com.android.circle.SampleApplicationLike;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地对象存储:以key为名把可序列化对象存到应用私有文件目录
 */
public class ObjectStore {

    private ObjectStore() {
    }

    /**
     * 保存对象(需实现Serializable)
     */
    public static void save(Object obj, String key) {
        if (obj == null || key == null) {
            return;
        }
        File file = fileOf(key);
        File temp = new File(file.getPath() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(temp));
            out.writeObject(obj);
            out.close();
            out = null;
            // 写完再替换,避免写一半留下坏文件
            if (!temp.renameTo(file)) {
                file.delete();
                temp.renameTo(file);
            }
        } catch (Exception e) {
            LogUtil.error("ObjectStore.save", e.toString());
            temp.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读取对象,不存在或读取失败返回null
     */
    public static Object load(String key) {
        if (key == null) {
            return null;
        }
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            LogUtil.error("ObjectStore.load", e.toString());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 删除对象
     */
    public static void remove(String key) {
        if (key != null) {
            fileOf(key).delete();
        }
    }

    private static File fileOf(String key) {
        // key中非文件名字符替换为下划线
        String name = "object_" + key.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(SampleApplicationLike.appContext.getFilesDir(), name);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
