/*
 * Stores objects as JSON strings in a private SharedPreferences file and uses Gson to convert in
 * both directions. A key that was never written, or was stored as null, reads back as null.
 */
package com.dorvania.app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PreferenceCache implements Cache {

    private final SharedPreferences preferences;
    private final Gson gson;

    PreferenceCache(@NonNull Context context, @NonNull Gson gson, @NonNull String preferencesName) {
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.gson = gson;
    }

    @Override
    public <T> T get(@NonNull String key, @NonNull Class<T> type) {
        // A missing key yields null json, and Gson turns that into a null result rather than
        // throwing.
        String json = preferences.getString(key, null);
        T object = gson.fromJson(json, type);
        return object;
    }

    @Override
    public <T> T get(@NonNull String key, @NonNull Class<T> clasz, @NonNull Type type) {
        String json = preferences.getString(key, null);
        T object = gson.fromJson(json, type);
        return object;
    }

    @Override
    public <T> void put(@NonNull String key, @Nullable T object) {
        // Serializes by the object's runtime class. A null object stores a null string, which
        // SharedPreferences treats as removing the key.
        String json = object == null ? null : gson.toJson(object, object.getClass());
        // apply() writes to disk asynchronously, so this returns before the file is updated.
        preferences.edit().putString(key, json).apply();
    }

    @Override
    public void clear() {
        preferences.edit().clear().apply();
    }

}
