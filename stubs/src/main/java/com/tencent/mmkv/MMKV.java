// Stand-in for MMKV, whose only path loads an Android .so: a pure-Java key/value store with the calls the
// app makes. Each id is a JSON file under <files dir>/mmkv, rewritten on every change.
package com.tencent.mmkv;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;
    private static final String DEFAULT_ID = "mmkv.default";
    private static final Map<String, MMKV> instances = new HashMap<>();
    private static File rootDir;

    private final File file;
    private final JSONObject data;

    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        if (!dir.equals(rootDir)) instances.clear();
        rootDir = dir;
        return dir.getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        return mmkvWithID(mmapID, SINGLE_PROCESS_MODE);
    }

    /**
     * The mode argument is ignored here, unlike MMKV, where MULTI_PROCESS_MODE lets several
     * processes share one store. In this stub each process reads the file once into its own cached
     * instance, and every save rewrites the whole file from that copy, so two processes using the
     * same id overwrite each other's changes.
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, mmapID));
            instances.put(mmapID, kv);
        }
        return kv;
    }

    private MMKV(File file) {
        this.file = file;
        JSONObject read = new JSONObject();
        if (file.exists()) {
            try {
                read = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException ignored) {
            }
        }
        this.data = read;
    }

    public synchronized String decodeString(String key, String defaultValue) {
        Object v = data.opt(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public String getString(String key, String defValue) {
        return decodeString(key, defValue);
    }

    public synchronized MMKV putString(String key, String value) {
        return value == null ? remove(key) : set(key, value);
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object v = data.opt(key);
        return v instanceof Boolean ? (Boolean) v : defValue;
    }

    public synchronized MMKV putBoolean(String key, boolean value) {
        return set(key, value);
    }

    public synchronized int getInt(String key, int defValue) {
        Object v = data.opt(key);
        return v instanceof Number ? ((Number) v).intValue() : defValue;
    }

    public synchronized MMKV putInt(String key, int value) {
        return set(key, value);
    }

    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        JSONArray a = data.optJSONArray(key);
        if (a == null) return defValues;
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; i < a.length(); i++) set.add(a.optString(i));
        return set;
    }

    public synchronized MMKV putStringSet(String key, Set<String> values) {
        return values == null ? remove(key) : set(key, new JSONArray(values));
    }

    public synchronized boolean containsKey(String key) {
        return data.has(key);
    }

    public synchronized String[] allKeys() {
        String[] keys = new String[data.length()];
        Iterator<String> it = data.keys();
        for (int i = 0; it.hasNext(); i++) keys[i] = it.next();
        return keys;
    }

    public synchronized MMKV remove(String key) {
        if (data.remove(key) != null) save();
        return this;
    }

    public void removeValueForKey(String key) {
        remove(key);
    }

    public synchronized void clearAll() {
        for (String key : allKeys()) data.remove(key);
        save();
    }

    private MMKV set(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        save();
        return this;
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("MMKV cannot write " + file, e);
        }
    }
}
