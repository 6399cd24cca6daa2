/*
 * Implements PreferenceStore on JsonPreferences with one key per value. Each getter calls read
 * with its key, its Moshi type token and a fresh empty default, and each save writes the whole
 * value back as JSON. Every read returns new objects, so a change to a returned collection has no
 * effect until it is saved.
 */
package com.talsano.surveys.infrastructure.c;

import android.content.SharedPreferences;

import com.squareup.moshi.Types;
import com.talsano.surveys.a.Logger;
import com.talsano.surveys.c.Question;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.infrastructure.serialization.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * clear() leaves the SDK version, which belongs to the stored format rather than to its data.
 */
public class PreferenceStoreImpl extends JsonPreferences implements PreferenceStore {
    private static final String SDK_VERSION = "sdkVersion";
    private static final String SURVEYS = "surveys";
    private static final String QUESTIONS = "questions";
    private static final String VISITOR_ID = "visitorId";
    private static final String CLOSED_SURVEYS = "closedSurveys";
    private static final String ATTRIBUTES = "attributes";
    /**
     * Parameterized type tokens keep the element types at run time, so Moshi builds Survey and
     * Question objects instead of maps.
     */
    private static final Type SURVEY_LIST = Types.newParameterizedType(List.class, Survey.class);
    private static final Type QUESTION_LIST = Types.newParameterizedType(List.class, Question.class);
    private static final Type STRING_MAP = Types.newParameterizedType(Map.class, String.class, String.class);

    public PreferenceStoreImpl(SharedPreferences preferences, JsonSerializer serializer, Logger logger) {
        super(preferences, serializer, logger);
    }

    @Override
    public String getSdkVersion() {
        // null, not an empty string, when no version has been saved.
        return read(SDK_VERSION, String.class, null);
    }

    @Override
    public void saveSdkVersion(String sdkVersion) {
        write(SDK_VERSION, sdkVersion, String.class);
    }

    @Override
    public List<Survey> getSurveys() {
        return read(SURVEYS, SURVEY_LIST, new ArrayList<Survey>());
    }

    @Override
    public void saveSurveys(List<Survey> surveys) {
        write(SURVEYS, surveys, SURVEY_LIST);
    }

    @Override
    public List<Question> getQuestions() {
        return read(QUESTIONS, QUESTION_LIST, new ArrayList<Question>());
    }

    @Override
    public void saveQuestions(List<Question> questions) {
        write(QUESTIONS, questions, QUESTION_LIST);
    }

    @Override
    public Long getVisitorId() {
        // Boxed Long, so that a missing id reads as null and stays distinct from an id of 0.
        return read(VISITOR_ID, Long.class, null);
    }

    @Override
    public void saveVisitorId(long visitorId) {
        write(VISITOR_ID, visitorId, Long.class);
    }

    @Override
    public Set<String> getClosedSurveys() {
        return read(CLOSED_SURVEYS, STRING_SET, new HashSet<String>());
    }

    @Override
    public void addClosedSurvey(String surveyId) {
        // Reads, adds and writes back the whole set: stored {s1} plus s1 stays {s1}, and plus s2
        // it becomes {s1, s2}.
        Set<String> surveyIds = new HashSet<>(getClosedSurveys());
        surveyIds.add(surveyId);
        write(CLOSED_SURVEYS, surveyIds, STRING_SET);
    }

    @Override
    public Map<String, String> getAttributes() {
        return read(ATTRIBUTES, STRING_MAP, new HashMap<String, String>());
    }

    @Override
    public void saveAttributes(Map<String, String> attributes) {
        write(ATTRIBUTES, attributes, STRING_MAP);
    }

    @Override
    public void clear() {
        // With these keys gone, every getter but getSdkVersion falls back to its empty default.
        remove(SURVEYS, QUESTIONS, VISITOR_ID, CLOSED_SURVEYS, ATTRIBUTES);
    }
}
