/*
 * Arms a delayed showing of one survey when the host app reports that survey's event. triggerEvent
 * schedules the showing through TriggerManager and keeps the task in pending, which blocks a
 * second scheduling and lets clear cancel it. The task nulls pending before it asks the
 * coordinator to show the survey, so the same event can arm the survey again afterwards.
 */
package com.talsano.surveys.b;

import com.talsano.surveys.SurveyCoordinator;
import com.talsano.surveys.a.Logger;
import com.talsano.surveys.entities.Survey;

import java.util.TimerTask;

/**
 * The survey's event schedules the survey to show after its delay, once while one is pending.
 */
public class SurveyTrigger {
    private final SurveyCoordinator coordinator;
    private final Survey survey;
    private final TriggerManager triggerManager;
    private final Logger logger;
    private volatile TimerTask pending;

    public SurveyTrigger(SurveyCoordinator coordinator, Survey survey, TriggerManager triggerManager, Logger logger) {
        this.coordinator = coordinator;
        this.survey = survey;
        this.triggerManager = triggerManager;
        this.logger = logger;
    }

    public void triggerEvent(String event) {
        // A survey with no event is never triggered, another event name is ignored, and so is a
        // repeat while a showing is pending.
        if (pending != null || survey.event == null || !survey.event.equals(event)) {
            return;
        }
        logger.log("Event " + event + " shows " + survey + " in " + survey.delay + " s.");
        // The delay in seconds becomes milliseconds in long arithmetic, so a delay of 5 gives
        // 5000.
        pending = triggerManager.schedule(new Runnable() {
            @Override
            public void run() {
                // a cleared trigger whose task already left the timer shows nothing
                if (pending != null) {
                    pending = null;
                    coordinator.showSurvey(survey);
                }
            }
        }, survey.delay * 1000L);
    }

    public void clear() {
        TimerTask task = pending;
        // pending is nulled before the cancel, so a task that already left the timer finds it null
        // and shows nothing.
        pending = null;
        if (task != null) {
            triggerManager.cancel(task);
        }
    }
}
