/*
 * Disk key/value store. Each key maps, through its hash code, to one file in the ACache folder of
 * the app's cache dir, and the file holds the value as UTF-8 text. Strings, JSON arrays and
 * doubles are all written as text through put(String, String) and read back with getAsString or
 * getAsJSONArray. remove deletes one key's file and clear deletes them all.
 */
package com.brasaro.user.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A key/value cache on disk, one file per key in the app's cache dir, so values outlive the
 * process.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // Creates the folder when it is missing; every get builds a new ACache over the same
        // folder, so all instances share their data.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, so a negative hash gives a name that
        // starts with a minus sign.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        try (OutputStream out = new FileOutputStream(file(key))) {
            // Overwrites any earlier value; a write failure is only printed and never reaches the
            // caller.
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    /** The value, or null when there is none. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads in 1 KB chunks until read returns -1 at the end of the file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded once, so a multi-byte character split across
            // two chunks still decodes correctly.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            // A read failure is treated like a missing value.
            return null;
        }
    }

    /** The value as a JSON array, or null when there is none or it is not one. */
    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        try {
            // For example, stored text "[1,2]" gives a two-element array, while "abc" gives null.
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        // True only when the file existed and was deleted.
        return file(key).delete();
    }

    public void clear() {
        // listFiles returns null when the folder cannot be listed, and then nothing is removed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
