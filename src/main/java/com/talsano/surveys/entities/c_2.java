package com.talsano.surveys.entities;

/**
 * One answer that a survey question offers.
 */
public class c_2 {
    public Long id;
    public String content;
}
