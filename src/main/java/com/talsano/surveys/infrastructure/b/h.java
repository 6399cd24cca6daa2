package com.talsano.surveys.infrastructure.b;

import com.talsano.surveys.ObjectUtils;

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
        return ObjectUtils.equal(attributes, other.attributes) && ObjectUtils.equal(visitorId, other.visitorId);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(attributes, visitorId);
    }
}
