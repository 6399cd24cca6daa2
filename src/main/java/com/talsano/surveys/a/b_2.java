package com.talsano.surveys.a;

/**
 * Keeps the last emitted value: cto() returns it (null before any), and a new observer gets it at
 * once.
 */
public class b_2<T> extends Observable<T> {
    private volatile T value;

    public T cto() {
        return value;
    }

    @Override
    public void dH(T value) {
        this.value = value;
        super.dH(value);
    }

    @Override
    public void subscribe(Observer<T> observer) {
        super.subscribe(observer);
        T current = value;
        if (current != null) {
            observer.update(current);
        }
    }
}
