/*
 * An Observable that also remembers its latest value, for synchronous reads and for late
 * subscribers.
 */
package com.talsano.surveys.a;

/**
 * Keeps the last emitted value: getValue() returns it (null before any), and a new observer gets it
 * at once.
 */
public class CachedObservable<T> extends Observable<T> {
    /**
     * volatile, so a value emitted on a background thread is visible to getValue() on another
     * thread.
     */
    private volatile T value;

    public T getValue() {
        return value;
    }

    @Override
    public void emit(T value) {
        this.value = value;
        super.emit(value);
    }

    @Override
    public void subscribe(Observer<T> observer) {
        super.subscribe(observer);
        // Read once into a local, so the null check and the update use the same value even if
        // another thread emits meanwhile; null is never replayed.
        T current = value;
        if (current != null) {
            observer.update(current);
        }
    }
}
