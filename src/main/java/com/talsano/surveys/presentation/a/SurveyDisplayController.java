/*
 * Holds the survey that is on screen. show records it, marks it seen through SurveyStatusWriter
 * and starts SurveyActivity. The screen then reports answers and closing back here until
 * onScreenEnded. volatile makes writes from one thread visible to reads on another.
 */
package com.talsano.surveys.presentation.a;

import android.content.Context;
import android.content.Intent;

import com.talsano.surveys.SurveyActivity;
import com.talsano.surveys.SurveyStatusWriter;
import com.talsano.surveys.a.Logger;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyAnswer;

import java.util.List;

/**
 * Shows one survey at a time on the survey screen, which saves its answers and closed status here.
 */
public class SurveyDisplayController {
    private final ContextHolder contextHolder;
    private final SurveyStatusWriter statusWriter;
    private final Logger logger;
    private volatile Survey survey;
    private volatile boolean displaying;

    public SurveyDisplayController(ContextHolder contextHolder, SurveyStatusWriter statusWriter, Logger logger) {
        this.contextHolder = contextHolder;
        this.statusWriter = statusWriter;
        this.logger = logger;
    }

    public void show(Survey survey) {
        this.survey = survey;
        // Set before the screen starts, so isDisplaying is already true when show returns.
        displaying = true;
        statusWriter.saveSeenStatus(survey);
        Context context = contextHolder.getContext();
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that isn't an
        // Activity, such as an Application context.
        context.startActivity(new Intent(context, SurveyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        logger.log("Survey shown: " + survey);
    }

    public boolean isDisplaying() {
        return displaying;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void saveAnswer(List<SurveyAnswer> answers, Long questionId) {
        statusWriter.saveAnswer(answers, questionId, survey);
    }

    public void saveClosed(Long questionId) {
        // Closing passes only the survey's id, while saveAnswer passes the whole survey.
        statusWriter.saveClosedStatus(survey.id, questionId);
    }

    // the survey screen has ended
    public void onScreenEnded() {
        displaying = false;
    }
}
