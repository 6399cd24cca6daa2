package com.talsano.surveys.infrastructure.c;

import com.talsano.surveys.infrastructure.b.AnswerRequest;

import java.util.Set;

/**
 * What waits to be sent: the ids of seen surveys, the answers and the closed answers.
 */
public interface AnswerStorage {
    Set<String> ctA();

    void p(Set<String> seenSurveyIds);

    Set<AnswerRequest> ctB();

    void q(Set<AnswerRequest> answers);

    Set<AnswerRequest> ctC();

    void r(Set<AnswerRequest> closedAnswers);

    void clear();
}
