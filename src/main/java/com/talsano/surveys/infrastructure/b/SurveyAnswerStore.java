/*
 * Each operation is one API request and reports failure as IOException; both answer calls return
 * the API's visitor reply.
 */
package com.talsano.surveys.infrastructure.b;

import java.io.IOException;

/**
 * The survey API.
 */
public interface SurveyAnswerStore {
    SurveysResponse getSurveys() throws IOException;

    void sendInstalledEvent() throws IOException;

    void markSeen(String surveyId) throws IOException;

    SurveyAnswerResult submitAnswer(AnswerRequest request) throws IOException;

    SurveyAnswerResult submitClosedAnswer(AnswerRequest request) throws IOException;
}
