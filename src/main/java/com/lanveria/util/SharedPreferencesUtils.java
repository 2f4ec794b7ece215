/*
 * Stores and reads simple values in the app's one preferences file. The type of the value (or of
 * the default, when reading) chooses the stored type: String, Integer, Boolean, Float or Long.
 */
package com.lanveria.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    /**
     * Writes one value under key into the private "share_data" file. The value's runtime type
     * picks the typed put call. A null value, or a type other than the five handled ones, writes
     * nothing, but the empty edit is still applied.
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getParam right after this call already sees the new value.
        editor.apply();
    }

    /**
     * Reads key with the default's type. For example, getParam(ctx, "isFirstOpenApp", true)
     * returns a Boolean: false if setParam stored false earlier, otherwise true. The caller must
     * cast the result. If the key was stored with a different type than the default, the typed
     * getter throws ClassCastException.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of an unhandled type, skips the file and is returned unchanged.
        return defaultObject;
    }
}
