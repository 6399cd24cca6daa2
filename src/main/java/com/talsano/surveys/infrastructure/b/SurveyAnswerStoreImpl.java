/*
 * Maps each API operation onto one SurveyDatabase request. Objects go out as JSON through the
 * serializer and replies come back in as objects. IOExceptions from the request, from a bad status
 * or from reading the reply pass straight to the caller.
 */
package com.talsano.surveys.infrastructure.b;

import com.talsano.surveys.infrastructure.a.SurveyDatabase;
import com.talsano.surveys.infrastructure.serialization.JsonSerializer;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class SurveyAnswerStoreImpl implements SurveyAnswerStore {
    private final SurveyDatabase database;
    private final JsonSerializer serializer;

    public SurveyAnswerStoreImpl(SurveyDatabase database, JsonSerializer serializer) {
        this.database = database;
        this.serializer = serializer;
    }

    @Override
    public SurveysResponse getSurveys() throws IOException {
        return serializer.fromJson(database.get("surveys"), SurveysResponse.class);
    }

    @Override
    public void sendInstalledEvent() throws IOException {
        // The installed event's body is an empty JSON object, and the reply is ignored.
        database.post("installed", "{}");
    }

    @Override
    public void markSeen(String surveyId) throws IOException {
        // The singleton map turns into one JSON object with a single surveyId field; the reply is
        // ignored.
        database.post("seen", serializer.toJson(Collections.singletonMap("surveyId", surveyId), Map.class));
    }

    @Override
    public SurveyAnswerResult submitAnswer(AnswerRequest request) throws IOException {
        return post("answers", request);
    }

    @Override
    public SurveyAnswerResult submitClosedAnswer(AnswerRequest request) throws IOException {
        return post("closed", request);
    }

    private SurveyAnswerResult post(String path, AnswerRequest request) throws IOException {
        // Answers and closed answers differ only in path, and both read a SurveyAnswerResult back.
        return serializer.fromJson(database.post(path, serializer.toJson(request, AnswerRequest.class)),
                SurveyAnswerResult.class);
    }
}
