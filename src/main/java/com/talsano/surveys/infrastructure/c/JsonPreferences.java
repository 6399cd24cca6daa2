/*
 * Shared base of the two SharedPreferences stores. Subclasses choose the key, the type and the
 * empty value, and this class turns values into JSON strings and back with the serializer.
 */
package com.talsano.surveys.infrastructure.c;

import android.content.SharedPreferences;

import com.squareup.moshi.Types;

import com.talsano.surveys.a.Logger;
import com.talsano.surveys.infrastructure.serialization.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * Each value is stored as JSON under its own key. A key with nothing stored, or with a value that
 * can't be read, gives the empty value.
 */
abstract class JsonPreferences {
    /**
     * Type token for Set<String>, used by both stores for their id sets.
     */
    static final Type STRING_SET = Types.newParameterizedType(Set.class, String.class);
    private final SharedPreferences preferences;
    private final JsonSerializer serializer;
    private final Logger logger;

    JsonPreferences(SharedPreferences preferences, JsonSerializer serializer, Logger logger) {
        this.preferences = preferences;
        this.serializer = serializer;
        this.logger = logger;
    }

    <T> T read(String key, Type type, T empty) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return empty;
        }
        try {
            return serializer.fromJson(json, type);
        } catch (Exception e) {
            // The stored string stays as it is, and only this read falls back to empty.
            logger.logException(new IllegalStateException("Could not read the stored " + key, e));
            return empty;
        }
    }

    void write(String key, Object value, Type type) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        preferences.edit().putString(key, serializer.toJson(value, type)).apply();
    }

    void remove(String... keys) {
        // One editor for all the keys, so they are removed together in a single apply.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
