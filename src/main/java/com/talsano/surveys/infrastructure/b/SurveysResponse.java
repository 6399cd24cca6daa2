/*
 * Parsed from the surveys reply; hQE holds the surveys, and a missing hQG stays false.
 */
package com.talsano.surveys.infrastructure.b;

import com.talsano.surveys.entities.Survey;

import java.util.List;

/**
 * The API's answer to the survey request.
 */
public class SurveysResponse {
    public List<Survey> hQE;
    // true when the API asks for the installed event
    public boolean hQG;
}
