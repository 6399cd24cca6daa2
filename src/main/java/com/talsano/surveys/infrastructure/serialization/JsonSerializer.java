/*
 * Converts to and from JSON by an explicit Type, so generic element types survive.
 */
package com.talsano.surveys.infrastructure.serialization;

import java.io.IOException;
import java.lang.reflect.Type;

public interface JsonSerializer {
    String toJson(Object value, Type type);

    <T> T fromJson(String json, Type type) throws IOException;
}
