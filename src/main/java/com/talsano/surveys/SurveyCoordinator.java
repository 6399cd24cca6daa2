/*
 * Keeps one SurveyTrigger per open survey, rebuilding the whole set each time the repository emits
 * a survey list and skipping surveys whose ids are in the closed set. App events are forwarded to
 * every live trigger. Each trigger receives this coordinator, and showSurvey displays a survey
 * unless the display controller is already showing one. The remaining methods pass through
 * observables from the repository and the seen tracker.
 */
package com.talsano.surveys;

import com.talsano.surveys.a.Logger;
import com.talsano.surveys.a.Observable;
import com.talsano.surveys.b.SeenSurveyTracker;
import com.talsano.surveys.b.SurveyTrigger;
import com.talsano.surveys.b.TriggerManager;
import com.talsano.surveys.c.Question;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.presentation.a.SurveyDisplayController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SurveyCoordinator {
    private final SurveyRepository repository;
    private final SurveyDisplayController displayController;
    private final Logger logger;
    /**
     * Replaced in full on every survey-list emission and empty until the first one, so
     * triggerEvent does nothing before then.
     */
    private List<SurveyTrigger> triggers = new ArrayList<>();
    private final SeenSurveyTracker seenTracker;

    public SurveyCoordinator(final SurveyRepository repository,
                             SurveyDisplayController displayController,
                             final Logger logger,
                             final TriggerManager triggerManager,
                             SeenSurveyTracker seenTracker) {
        this.repository = repository;
        this.displayController = displayController;
        this.logger = logger;
        this.seenTracker = seenTracker;

        // Triggers are created only inside this observer, so the coordinator has no triggers until
        // the repository delivers a survey list.
        repository.getSurveys().subscribe(new Observable.Observer<List<Survey>>() {
            @Override
            public void update(List<Survey> surveys) {
                // Each existing trigger's clear is called before the list is emptied, so no
                // trigger from an earlier list stays active.
                for (SurveyTrigger trigger : triggers) {
                    trigger.clear();
                }

                triggers.clear();
                // The closed set is read once per emission; a survey closed afterwards keeps its
                // trigger until the next survey list arrives.
                Set<String> closedSurveyIds = repository.getClosedSurveys();

                for (Survey survey : surveys) {
                    if (closedSurveyIds.contains(survey.id)) {
                        continue;
                    }

                    triggers.add(new SurveyTrigger(SurveyCoordinator.this, survey, triggerManager, logger));
                }
            }
        });
    }

    void markSurveySeen(String surveyId) {
        seenTracker.markSeen(surveyId);
    }

    void triggerEvent(String event) {
        // Every trigger receives every event; a trigger that does not react to the name simply
        // ignores it.
        for (SurveyTrigger trigger : triggers) {
            trigger.triggerEvent(event);
        }
    }

    public void showSurvey(Survey survey) {
        // A survey requested while another is on screen is dropped, not queued.
        if (displayController.isDisplaying()) {
            return;
        }

        logger.log("Survey ready to show: " + survey);
        displayController.show(survey);
    }

    public Observable<Set<String>> getSeenSurveysObservable() {
        return seenTracker.getSeenSurveysObservable();
    }

    public Observable<List<Question>> getQuestionsSource() {
        return repository.getQuestionsSource();
    }

    public Observable<Set<String>> getDismissedSurveysObservable() {
        return repository.getClosedSurveysSource();
    }
}
