package com.briritor.kernel.store.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import app.base.BaseApplication;
import app.core.AppContextHolder;

/**
 * The app's key-value store over one SharedPreferences file. Objects are kept as JSON. It opens
 * the file from the application context, so it works before anything initialises it.
 */
public class SPStoreManager {

    private static final String SP_NAME = "sp_store";
    private static volatile SPStoreManager instance;
    private final Context owner;
    private final SharedPreferences sp;

    private SPStoreManager(Context context) {
        owner = context;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The store of the running application (a new application, as each Robolectric test makes, gets its own). */
    public static SPStoreManager getInstance() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            // attachBaseContext has run, onCreate not yet.
            context = AppContextHolder.getContext();
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SPStoreManager current = instance;
        if (current == null || current.owner != app) {
            synchronized (SPStoreManager.class) {
                if (instance == null || instance.owner != app) {
                    instance = new SPStoreManager(app);
                }
                current = instance;
            }
        }
        return current;
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void saveLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * A Boolean is kept as a boolean (callers save flags with saveObject and read them with
     * getBoolean); anything else as JSON text.
     */
    public void saveObject(String key, Object value) {
        if (value instanceof Boolean) {
            saveBoolean(key, (Boolean) value);
            return;
        }
        sp.edit().putString(key, value == null ? null : JSON.toJSONString(value)).apply();
    }

    /**
     * Null when nothing is stored under the key or the stored text is not a T.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
