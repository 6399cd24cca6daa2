/*
 * Makes up part of each AnswerRequest's value equality: two headers match when their attribute
 * maps and visitor ids both match.
 */
package com.talsano.surveys.infrastructure.b;

import com.talsano.surveys.ObjectUtils;

import java.util.Map;

/**
 * Who answers: the attributes known of the user and the visitor id the API gave.
 */
public class RequestHeader {
    public Map<String, String> attributes;
    public Long visitorId;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RequestHeader)) {
            return false;
        }
        RequestHeader other = (RequestHeader) o;
        // Map equality compares entries, so maps filled in different orders still match.
        return ObjectUtils.equal(attributes, other.attributes) && ObjectUtils.equal(visitorId, other.visitorId);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(attributes, visitorId);
    }
}
