/*
 * Moshi factory for types under the SDK's package prefix: it takes the adapter Moshi would
 * otherwise use for them and wraps it to write nulls.
 */
package com.talsano.surveys.infrastructure.serialization;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

/**
 * The SDK's own model classes are written with their nulls, so that an attribute set to null
 * reaches the API. Other types are left to the rest of Moshi.
 */
public class ModelAdapterFactory implements JsonAdapter.Factory {

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (!Types.getRawType(type).getName().startsWith("com.talsano.surveys.")) {
            // Returning null makes Moshi try the next factory or its built-in adapters.
            return null;
        }
        // nextAdapter skips this factory, so the lookup can't come back here in a loop.
        return moshi.nextAdapter(this, type, annotations).serializeNulls();
    }
}
