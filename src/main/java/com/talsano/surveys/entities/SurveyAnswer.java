/*
 * Plain holder read from JSON; it has no equals, so lists of answers compare by identity.
 */
package com.talsano.surveys.entities;

/**
 * One answer that a survey question offers.
 */
public class SurveyAnswer {
    public Long id;
    public String content;
}
