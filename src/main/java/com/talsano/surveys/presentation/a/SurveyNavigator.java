/*
 * Orders a survey's questions so that a screen can walk them one at a time.
 */
package com.talsano.surveys.presentation.a;

import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyQuestion;

public interface SurveyNavigator {

    /**
     * The question after current: the first for none, null after the last.
     */
    SurveyQuestion next(Survey survey, SurveyQuestion current);
}
