/*
 * Callback that takes one value; AsyncExecutor tasks pass results and errors through it.
 */
package com.talsano.surveys.d;

public interface Consumer<T> {
    void accept(T value);
}
