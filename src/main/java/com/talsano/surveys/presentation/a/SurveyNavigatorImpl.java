/*
 * Walks survey.questions in list order.
 */
package com.talsano.surveys.presentation.a;

import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyQuestion;

import java.util.List;

public class SurveyNavigatorImpl implements SurveyNavigator {

    @Override
    public SurveyQuestion next(Survey survey, SurveyQuestion current) {
        List<SurveyQuestion> questions = survey.questions;
        // indexOf matches by identity, since SurveyQuestion has no equals; a question that isn't
        // in the list gives -1 + 1 = 0, the first one.
        int index = current == null ? 0 : questions.indexOf(current) + 1;
        // With 3 questions, the last one (index 2) gives index 3, which isn't below the size, so
        // the result is null.
        return index < questions.size() ? questions.get(index) : null;
    }
}
