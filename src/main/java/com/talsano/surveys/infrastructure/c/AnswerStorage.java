/*
 * Queue of unsent requests kept across restarts. No method adds or removes a single entry, so
 * callers read a whole set, change it and save it back.
 */
package com.talsano.surveys.infrastructure.c;

import com.talsano.surveys.infrastructure.b.AnswerRequest;

import java.util.Set;

/**
 * What waits to be sent: the ids of seen surveys, the answers and the closed answers.
 */
public interface AnswerStorage {
    Set<String> getSeenSurveys();

    void saveSeenSurveys(Set<String> seenSurveyIds);

    Set<AnswerRequest> getAnswers();

    void saveAnswers(Set<AnswerRequest> answers);

    Set<AnswerRequest> getClosedAnswers();

    void saveClosedAnswers(Set<AnswerRequest> closedAnswers);

    void clear();
}
