/*
 * Stand-in of the app's server (test source root): the in-memory state and the small JSON helpers the routes
 * in StubServer use. The state is the seed file beside this class (seed.json), reloaded by reset().
 */
package com.brasaro.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Db {

    static JSONObject db;
    private static String seedText;

    private Db() {
    }

    /** Loads seed.json from the class path, or from the source tree when it is not a resource. */
    static synchronized void reset(int port) throws IOException, JSONException {
        if (seedText == null) {
            InputStream in = Db.class.getResourceAsStream("seed.json");
            if (in == null) {
                in = new FileInputStream(new File("stubs/server/com/brasaro/stub/seed.json"));
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                seedText = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        db = new JSONObject(seedText.replace("{port}", String.valueOf(port)));
    }

    static JSONArray arr(String table) throws JSONException {
        return db.getJSONArray(table);
    }

    static boolean eq(Object value, String param) {
        return value != null && value != JSONObject.NULL && param != null && String.valueOf(value).equals(param);
    }

    /** Every record of the table whose field equals the value (any field type compared as text). */
    static List<JSONObject> all(String table, String field, Object value) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = arr(table);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (field == null || eq(o.opt(field), String.valueOf(value))) {
                out.add(o);
            }
        }
        return out;
    }

    static JSONObject find(String table, String field, Object value) throws JSONException {
        List<JSONObject> l = all(table, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    static void remove(String table, JSONObject record) throws JSONException {
        JSONArray a = arr(table);
        JSONArray b = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            if (a.get(i) != record) {
                b.put(a.get(i));
            }
        }
        db.put(table, b);
    }

    static int nextId(String table, String field) throws JSONException {
        int max = 0;
        JSONArray a = arr(table);
        for (int i = 0; i < a.length(); i++) {
            max = Math.max(max, a.getJSONObject(i).optInt(field));
        }
        return max + 1;
    }

    /** A copy of the named fields of a record (a JSON null stays null). */
    static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.put(k, src.get(k));
            }
        }
        return o;
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        }
        return o;
    }

    static JSONArray list(List<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (eq(a.opt(i), value)) {
                return true;
            }
        }
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 120 for a whole amount, else two decimals. */
    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    static int num(Map<String, String> p, String key, int dflt) {
        try {
            return p.containsKey(key) ? (int) Double.parseDouble(p.get(key)) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A page of items: {listKey: [...], cursorKey: page + 1, has_more}. */
    static JSONObject page(List<JSONObject> items, int page, int per, String listKey, String cursorKey)
            throws JSONException {
        page = Math.max(page, 1);
        per = Math.max(per, 1);
        int from = Math.min((page - 1) * per, items.size());
        int to = Math.min(from + per, items.size());
        return obj(listKey, list(items.subList(from, to)), cursorKey, page + 1, "has_more", to < items.size());
    }
}
