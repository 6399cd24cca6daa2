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
    String ctz();

    void AM(String sdkVersion);

    List<Survey> ctw();

    void cA(List<Survey> surveys);

    List<Question> ctx();

    void cH(List<Question> questions);

    Long csy();

    void fC(long visitorId);

    Set<String> csB();

    // adds one id to the closed surveys
    void Av(String surveyId);

    Map<String, String> cty();

    void L(Map<String, String> attributes);

    void clear();
}
