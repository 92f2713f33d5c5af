/*
 * Reads and writes single values in the private "share_data" preferences file. The runtime type of
 * the default or value picks the typed getter or setter. Writes finish through EditorCompat, which
 * calls apply by reflection when it is found and falls back to commit otherwise.
 */
package cn.gov.valvavio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtil {
    /**
     * The type of defaultValue decides which getter runs. A null or unsupported default, such as a
     * Double, returns null without reading the store.
     */
    public static Object getPreference(Context context, String name, Object defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return pref.getString(name, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return pref.getInt(name, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return pref.getBoolean(name, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return pref.getFloat(name, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return pref.getLong(name, (Long) defaultValue);
        } else {
            return null;
        }
    }

    /**
     * Unsupported types are stored through toString, so a Double 1.5 is saved as the String "1.5"
     * and must be read back with a String default. A null value fails at toString.
     */
    public static void putPreference(Context context, String name, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else {
            editor.putString(name, value.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    private static class EditorCompat {
        /**
         * Looked up once when the nested class first loads, then reused for every write.
         */
        private static final Method applyMethod = findApplyMethod();

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    // apply updates memory at once and writes to disk in the background.
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // Do nothing
            } catch (IllegalAccessException e) {
                // Do nothing
            } catch (InvocationTargetException e) {
                // Do nothing
            }
            // Reached when apply is missing or the reflective call throws; commit writes
            // synchronously.
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {
                // Do nothing
            }
            // Null tells applyOrCommit to use commit.
            return null;
        }
    }
}
