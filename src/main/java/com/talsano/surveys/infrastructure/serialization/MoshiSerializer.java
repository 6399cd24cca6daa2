/*
 * Adapts a Moshi instance, with whatever adapters it was built with, to JsonSerializer; each call
 * looks up the adapter for the given Type.
 */
package com.talsano.surveys.infrastructure.serialization;

import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.lang.reflect.Type;

public class MoshiSerializer implements JsonSerializer {
    private final Moshi moshi;

    public MoshiSerializer(Moshi moshi) {
        this.moshi = moshi;
    }

    @Override
    public String toJson(Object value, Type type) {
        return moshi.adapter(type).toJson(value);
    }

    @Override
    public <T> T fromJson(String json, Type type) throws IOException {
        // The adapter throws IOException on malformed JSON, and the cast to T is unchecked.
        return moshi.<T>adapter(type).fromJson(json);
    }
}
