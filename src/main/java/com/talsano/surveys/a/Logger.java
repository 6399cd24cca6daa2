/*
 * Receives the SDK's diagnostic messages and the exceptions it catches.
 */
package com.talsano.surveys.a;

public interface Logger {
    void log(String message);

    void logException(Throwable throwable);
}
