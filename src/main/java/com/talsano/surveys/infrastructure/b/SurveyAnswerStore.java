package com.talsano.surveys.infrastructure.b;

import java.io.IOException;

/**
 * The survey API.
 */
public interface SurveyAnswerStore {
    SurveysResponse ctu() throws IOException;

    // sends the installed event
    void ctv() throws IOException;

    void markSeen(String surveyId) throws IOException;

    SurveyAnswerResult submitAnswer(AnswerRequest request) throws IOException;

    SurveyAnswerResult submitClosedAnswer(AnswerRequest request) throws IOException;
}
