/*
 * Reply to an answer post; visitor carries the id the API assigns.
 */
package com.talsano.surveys.infrastructure.b;

public class SurveyAnswerResult {
    public Visitor visitor;

    public static class Visitor {
        public long id;
    }
}
