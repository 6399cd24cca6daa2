package com.talsano.surveys.infrastructure.b;

import com.talsano.surveys.c_2;

import java.util.List;

public class AnswerRequest {
    public h answer;
    // the question's id
    public Long hQz;
    // the chosen answers; none for a closed survey
    public List<com.talsano.surveys.entities.c_2> hQC;
    // the survey's id
    public String hQD;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AnswerRequest)) {
            return false;
        }
        AnswerRequest other = (AnswerRequest) o;
        return c_2.d(answer, other.answer) && c_2.d(hQz, other.hQz) && c_2.d(hQC, other.hQC)
                && c_2.d(hQD, other.hQD);
    }

    @Override
    public int hashCode() {
        return c_2.d(answer, hQz, hQC, hQD);
    }
}
