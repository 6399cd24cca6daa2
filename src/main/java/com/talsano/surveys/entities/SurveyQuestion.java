/*
 * Question with its offered answers; without equals, SurveyNavigatorImpl finds it by identity.
 */
package com.talsano.surveys.entities;

import java.util.List;

public class SurveyQuestion {
    public Long id;
    public String text;
    public List<SurveyAnswer> answers;
}
