package com.talsano.surveys;

import java.util.Arrays;

public class c_2 {
    /**
     * Null-safe equality in which two nulls count as equal.
     */
    public static boolean d(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Calls with two arguments bind to the equality overload above, not to this one.
     */
    public static int d(Object... args) {
        return Arrays.hashCode(args);
    }
}
