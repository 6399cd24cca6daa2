package com.talsano.surveys.infrastructure.b;

import com.talsano.surveys.c_2;

import java.util.Map;

/**
 * Who answers: the attributes known of the user and the visitor id the API gave.
 */
public class h {
    public Map<String, String> attributes;
    public Long visitorId;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof h)) {
            return false;
        }
        h other = (h) o;
        return c_2.d(attributes, other.attributes) && c_2.d(visitorId, other.visitorId);
    }

    @Override
    public int hashCode() {
        return c_2.d(new Object[]{attributes, visitorId});
    }
}
