package com.evtanix.plat.kaihu.storage;

import android.content.Context;

import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.Qs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Serializable object per registered class, in memory and in an app file. load, has,
 * save and clear do nothing for classes missing from this map.
 */
public class ObjectCache {
    /**
     * 类名到缓存项的映射
     */
    private static final Map<String, CacheEntry> caches = new HashMap<>();

    static {
        // Entries are found by exact class name.
        caches.put(ScDataStore.ScData.class.getName(), new CacheEntry<ScDataStore.ScData>("scData"));
        caches.put(Qs.class.getName(), new CacheEntry<Qs>("currQs"));
        caches.put(BrokerInfo.class.getName(), new CacheEntry<BrokerInfo>("currBroker"));
    }

    private static class CacheEntry<T extends Serializable> {
        private String fileName;
        private T value;

        public CacheEntry(String fileName) {
            this.fileName = fileName;
        }

        private File getFile(Context context) {
            return new File(context.getFilesDir(), fileName);
        }

        /**
         * 将内容转为二进制文件
         */
        private void writeFile(Context context, T t) {
            try {
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getFile(context)));
                oos.writeObject(t);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unchecked")
        private T readFile(Context context) {
            File file = getFile(context);
            if (file.exists()) {
                try {
                    ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
                    final Object obj = ois.readObject();
                    ois.close();
                    return (T) obj;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        private void deleteFile(Context context) {
            File file = getFile(context);
            if (file.exists()) {
                file.delete();
            }
        }

        /**
         * Reflects only the in-memory copy.
         */
        public boolean hasValue() {
            return value != null;
        }

        /**
         * Reads the file lazily on first access.
         */
        public T get(Context context) {
            if (value == null) {
                value = readFile(context);
            }
            return value;
        }

        public void clear(Context context) {
            value = null;
            deleteFile(context);
        }

        public void put(Context context, T t) {
            this.value = t;
            writeFile(context, t);
        }
    }

    public static <T extends Serializable> T load(Context context, Class<T> clazz) {
        CacheEntry entry = caches.get(clazz.getName());
        if (entry != null) {
            Object v = entry.get(context);
            if (v != null && clazz.isInstance(v)) {
                return clazz.cast(v);
            }
        }
        return null;
    }

    public static <T extends Serializable> boolean has(Class<T> clazz) {
        CacheEntry entry = caches.get(clazz.getName());
        if (entry != null) {
            return entry.hasValue();
        }
        return false;
    }

    public static void clear(Context context, Class<? extends Serializable> clazz) {
        CacheEntry entry = caches.get(clazz.getName());
        if (entry != null) {
            entry.clear(context);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> void save(Context context, T t) {
        if (t == null) {
            return;
        }
        CacheEntry entry = caches.get(t.getClass().getName());
        if (entry != null) {
            entry.put(context, t);
        }
    }
}
