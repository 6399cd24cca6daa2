/*
 * Plain mutable holder, read from JSON and stored as a list.
 */
package com.talsano.surveys.c;

/**
 * A value that the host app knows of the user, sent with each answer under its name.
 */
public class Question {
    public String name;
    public String value;
}
