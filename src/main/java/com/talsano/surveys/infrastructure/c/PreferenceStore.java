/*
 * State that outlives the process. Getters give an empty collection, or null for the version and
 * visitor id, when nothing is stored. Save methods replace a value whole, while closed surveys
 * grow one id at a time.
 */
package com.talsano.surveys.infrastructure.c;

import com.talsano.surveys.c.Question;
import com.talsano.surveys.entities.Survey;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's stored state: its version, the surveys, the host app's questions, the visitor id, the
 * ids of closed surveys and the attributes.
 */
public interface PreferenceStore {
    String getSdkVersion();

    void saveSdkVersion(String sdkVersion);

    List<Survey> getSurveys();

    void saveSurveys(List<Survey> surveys);

    List<Question> getQuestions();

    void saveQuestions(List<Question> questions);

    Long getVisitorId();

    void saveVisitorId(long visitorId);

    Set<String> getClosedSurveys();

    void addClosedSurvey(String surveyId);

    Map<String, String> getAttributes();

    void saveAttributes(Map<String, String> attributes);

    void clear();
}
