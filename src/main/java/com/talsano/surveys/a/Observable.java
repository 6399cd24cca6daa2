/*
 * A minimal publish-subscribe channel: each subscriber gets the values emitted after it
 * subscribes.
 */
package com.talsano.surveys.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * emit hands a value to every observer subscribed so far, on the caller's thread.
 */
public class Observable<T> {
    /**
     * Copy-on-write makes emit loop over a snapshot, so an observer added during emit doesn't
     * break the loop and doesn't get that value.
     */
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void subscribe(Observer<T> observer) {
        observers.add(observer);
    }

    public void emit(T value) {
        for (Observer<T> observer : observers) {
            observer.update(value);
        }
    }

    public interface Observer<T> {
        void update(T value);
    }
}
