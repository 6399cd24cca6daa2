/*
 * Holds what is still to be sent, each kind as JSON under its own preferences key. Seen survey ids
 * are a set of strings, and answers and closed answers are sets of AnswerRequest. Requests read
 * back from JSON are new objects, so a reloaded set relies on AnswerRequest.equals to keep
 * dropping duplicates.
 */
package com.talsano.surveys.infrastructure.c;

import android.content.SharedPreferences;

import com.squareup.moshi.Types;
import com.talsano.surveys.a.Logger;
import com.talsano.surveys.infrastructure.b.AnswerRequest;
import com.talsano.surveys.infrastructure.serialization.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class SurveyStoreImpl extends JsonPreferences implements AnswerStorage {
    private static final String SEEN_SURVEYS = "seenSurveys";
    private static final String ANSWERS = "answers";
    private static final String CLOSED_ANSWERS = "closedAnswers";
    /**
     * The AnswerRequest element type lets Moshi rebuild the nested RequestHeader and answer list.
     */
    private static final Type REQUEST_SET = Types.newParameterizedType(Set.class, AnswerRequest.class);

    public SurveyStoreImpl(SharedPreferences preferences, JsonSerializer serializer, Logger logger) {
        super(preferences, serializer, logger);
    }

    @Override
    public Set<String> getSeenSurveys() {
        return read(SEEN_SURVEYS, STRING_SET, new HashSet<String>());
    }

    @Override
    public void saveSeenSurveys(Set<String> seenSurveyIds) {
        write(SEEN_SURVEYS, seenSurveyIds, STRING_SET);
    }

    @Override
    public Set<AnswerRequest> getAnswers() {
        return read(ANSWERS, REQUEST_SET, new HashSet<AnswerRequest>());
    }

    @Override
    public void saveAnswers(Set<AnswerRequest> answers) {
        write(ANSWERS, answers, REQUEST_SET);
    }

    @Override
    public Set<AnswerRequest> getClosedAnswers() {
        return read(CLOSED_ANSWERS, REQUEST_SET, new HashSet<AnswerRequest>());
    }

    @Override
    public void saveClosedAnswers(Set<AnswerRequest> closedAnswers) {
        write(CLOSED_ANSWERS, closedAnswers, REQUEST_SET);
    }

    @Override
    public void clear() {
        // Removes all three queues in one edit and leaves PreferenceStoreImpl's keys alone.
        remove(SEEN_SURVEYS, ANSWERS, CLOSED_ANSWERS);
    }
}
