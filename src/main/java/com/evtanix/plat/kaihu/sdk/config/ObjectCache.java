/*
 * Keeps one Serializable object per registered class, mirrored in memory and in an app file
 * written with Java serialization. The static table maps a class name to a CacheEntry that holds
 * its file name. load, has, save and clear look up the entry by class name and delegate to it. get
 * reads the file only while the in-memory value is null, and put sets memory before it writes the
 * file. Classes not in the table are ignored by every public method.
 */
package com.evtanix.plat.kaihu.sdk.config;

import android.content.Context;

import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.sdk.manager.StepNameTable;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
    /**
     * 类名到缓存项的映射
     */
    private static final Map<String, CacheEntry> caches = new HashMap<>();

    static {
        // Each registered class needs its own file name here; two entries sharing a name would
        // overwrite each other's file.
        caches.put(ScDataStore.ScData.class.getName(), new CacheEntry<ScDataStore.ScData>("scData"));
        caches.put(Qs.class.getName(), new CacheEntry<Qs>("currQs"));
        caches.put(BrokerInfo.class.getName(), new CacheEntry<BrokerInfo>("currBroker"));
        caches.put(KhDataHolder.KhData.class.getName(),
                new CacheEntry<KhDataHolder.KhData>("khData"));
        caches.put(StepNameTable.class.getName(), new CacheEntry<StepNameTable>("khQsStep"));
    }

    private static class CacheEntry<T extends Serializable> {
        private String fileName;
        private T value;

        public CacheEntry(String fileName) {
            this.fileName = fileName;
        }

        /**
         * 将内容转为二进制文件
         */
        private void writeFile(Context context, T t) {
            // Write failures are only printed. The in-memory value set by put stays, so the object
            // lasts until the process ends, but it will not load from disk later.
            File file = FileUtils.getAppFile(context, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(t);
                oos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(fos);
            }
        }


        @SuppressWarnings("unchecked")
        private T readFile(Context context) {
            // Returns null for a missing file, any I/O error, or a class that cannot be resolved,
            // so callers see the same result as an empty cache.
            File file = FileUtils.getAppFile(context, fileName);
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    final Object obj = ois.readObject();
                    ois.close();
                    return (T) obj;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(fis);
                }
            }
            return null;
        }

        private void deleteFile(Context context) {
            File file = FileUtils.getAppFile(context, fileName);
            if (file.exists()) {
                file.delete();
            }
        }

        public boolean hasValue() {
            // Checks memory only, so before the first get this is false even when the file exists.
            return value != null;
        }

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

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T load(Context context, Class<T> clazz) {
        // Reads the file on first use. The isInstance check returns null instead of throwing when
        // the stored object has another type.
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

    public static <T extends Serializable> void save(Context context, T t) {
        if(t == null){
            return;
        }
        // The entry is chosen by the object's exact runtime class, so an instance of an
        // unregistered subclass is not saved.
        CacheEntry entry = caches.get(t.getClass().getName());
        if (entry != null) {
            entry.put(context, t);
        }
    }
}
