package com.example.lianpaienglish.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.lianpaienglish.Activity.Start.StartAgreementActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings, kept in the prefs file StartAgreementActivity names. A value is read back
 * with the type of the default it is asked with (String, Boolean, Integer, Long or Float).
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = StartAgreementActivity.APPLICATION_NAME;

    private static SharedPreferences getSp() {
        if (MyApplication.mSharedpreferences == null) {
            MyApplication.mSharedpreferences = MyApplication.getContext().getSharedPreferences(FILE_NAME,
                    Context.MODE_MULTI_PROCESS);
        }
        return MyApplication.mSharedpreferences;
    }

    /**
     * Whether the prefs file exists yet: it does not on the first launch, and is written with the
     * first value stored.
     */
    public static boolean checkSharedPre() {
        File dataDir = MyApplication.getContext().getFilesDir().getParentFile();
        return new File(dataDir, "shared_prefs/" + FILE_NAME + ".xml").exists();
    }

    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        if (object == null || object instanceof String) {
            editor.putString(key, (String) object); //null 即删除
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.commit();
    }

    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * Adds a notification id to the list kept under key; an empty id clears the list.
     */
    public static void putMessageId(String key, String id) {
        if (id == null || id.equals("")) {
            put(key, "");
            return;
        }
        String ids = (String) get(key, "");
        put(key, ids.equals("") ? id : ids + "," + id);
    }

    /**
     * The notification ids kept under key, oldest first; empty when there are none.
     */
    public static List<String> getMessageId(String key) {
        List<String> list = new ArrayList<>();
        String ids = (String) get(key, "");
        if (!ids.equals("")) {
            list.addAll(Arrays.asList(ids.split(",")));
        }
        return list;
    }
}
