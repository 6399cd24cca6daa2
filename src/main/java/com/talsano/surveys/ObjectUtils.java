/*
 * Null-safe helpers for equality and hashing of several values.
 */
package com.talsano.surveys;

import java.util.Arrays;

public class ObjectUtils {
    /**
     * Null-safe equality in which two nulls count as equal.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * The hash of the given values, in their order.
     */
    public static int hash(Object... args) {
        // Arrays.hashCode mixes the elements in order, so swapping two values normally changes the
        // hash.
        return Arrays.hashCode(args);
    }
}
