/*
 * One question's answer, queued in AnswerStorage and posted to the API. equals and hashCode cover
 * all four fields, so a HashSet of requests keeps equal ones only once.
 */
package com.talsano.surveys.infrastructure.b;

import com.talsano.surveys.ObjectUtils;
import com.talsano.surveys.entities.SurveyAnswer;

import java.util.List;

public class AnswerRequest {
    public RequestHeader answer;
    // the question's id
    public Long hQz;
    // the chosen answers; none for a closed survey
    public List<SurveyAnswer> hQC;
    // the survey's id
    public String hQD;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AnswerRequest)) {
            return false;
        }
        AnswerRequest other = (AnswerRequest) o;
        // hQC compares element by element, and SurveyAnswer has no equals, so answers match by
        // identity.
        return ObjectUtils.equal(answer, other.answer) && ObjectUtils.equal(hQz, other.hQz)
                && ObjectUtils.equal(hQC, other.hQC) && ObjectUtils.equal(hQD, other.hQD);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(answer, hQz, hQC, hQD);
    }
}
