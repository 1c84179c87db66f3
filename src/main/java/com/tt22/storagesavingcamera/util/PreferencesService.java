/*
 * Keeps the memory credit, in bytes, in a private preferences file. Reads start from 100,000,000
 * until the first write. Each write reads the current value, adjusts it and applies the result. No
 * bound is applied, so the credit can go below zero.
 */
package com.tt22.storagesavingcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remaining memory credit, in bytes, kept in SharedPreferences.
 */
public class PreferencesService {

    public static final long STARTING_STORAGE = 100000000L;
    private static final String KEY_STORAGE = "memory_storage";

    private static PreferencesService instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PreferencesService(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("preferences - ssscamera", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesService getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Rebuilt whenever the application context differs from the cached one, so the service
        // never keeps a context other than the current application's.
        if (instance == null || instance.context != appContext) {
            instance = new PreferencesService(appContext);
        }
        return instance;
    }

    public long getStorage() {
        return preferences.getLong(KEY_STORAGE, STARTING_STORAGE);
    }

    public void useMemoryStorage(long bytes) {
        // apply writes to disk in the background but updates memory at once, so a getStorage call
        // right after sees the new value.
        preferences.edit().putLong(KEY_STORAGE, getStorage() - bytes).apply();
    }

    public void addMemoryStorage(long bytes) {
        preferences.edit().putLong(KEY_STORAGE, getStorage() + bytes).apply();
    }
}
