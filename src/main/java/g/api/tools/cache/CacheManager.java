package g.api.tools.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * Strings and Serializable objects kept on disk, one file per key, under the app's files/cache.
 */
public class CacheManager {

    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static CacheManager getInstance(Context context) {
        return new CacheManager(new File(context.getFilesDir(), "cache"));
    }

    private File file(String key) {
        return new File(dir, UUID.nameUUIDFromBytes(key.getBytes()).toString());
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored object, or null when the key is absent or its file cannot be read.
     */
    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored string; null when absent or not a string.
     */
    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public void remove(String key) {
        file(key).delete();
    }
}
