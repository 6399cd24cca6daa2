/*
 * Static entry point for the SDK. initialize builds one shared instance from a DependencyFactory
 * using the application context, then starts synchronisation and survey loading. The other public
 * methods check that the instance exists and forward to the repository, coordinator or loader.
 */
package com.talsano.surveys;

import android.content.Context;

import com.talsano.surveys.c.Question;
import com.talsano.surveys.infrastructure.a.LocalStorage;
import com.talsano.surveys.presentation.a.SurveyDisplayController;
import com.talsano.surveys.presentation.a.SurveyNavigator;

import java.util.List;

public class SurveyFacade {
    /**
     * Null until initialize runs; checkInitialized relies on this.
     */
    static SurveyFacade instance;
    private final SurveyRepository repository;
    final SurveyDisplayController displayController;
    private final SurveyCoordinator coordinator;
    private final SurveyLoader surveyLoader;
    private final SyncManager syncManager;
    final SurveyNavigator navigator;
    private final LocalStorage localStorage;

    private SurveyFacade(Context context, boolean debugMode) {
        DependencyFactory factory = new DependencyFactory(context, debugMode);
        repository = factory.getRepository();
        displayController = factory.getDisplayController();
        coordinator = factory.getCoordinator();
        surveyLoader = factory.getSurveyLoader();
        syncManager = factory.getSyncManager();
        navigator = factory.getNavigator();
        localStorage = factory.getLocalStorage();
    }

    public static void init(Context context) {
        SurveyFacade.initialize(context, false);
    }

    public static void initialize(Context context, boolean debugMode) {
        if (instance == null) {
            // The application context is stored so the long-lived singleton never holds a
            // shorter-lived context such as an activity; debugMode from later initialize calls is
            // ignored because the instance is built only once.
            instance = new SurveyFacade(context.getApplicationContext(), debugMode);
        }

        // These two calls run on every initialize, including calls made when the instance already
        // existed.
        instance.syncManager.init();
        instance.surveyLoader.loadSurveys();
    }

    public static void updateSurveys(List<Question> questions) {
        checkInitialized();
        // Questions go to the repository, which emits the survey lists that the coordinator turns
        // into triggers.
        instance.repository.saveQuestions(questions);
    }

    public static void markSurveySeen(String surveyId) {
        checkInitialized();
        instance.coordinator.markSurveySeen(surveyId);
    }

    public static void triggerEvent(String eventName) {
        checkInitialized();
        instance.coordinator.triggerEvent(eventName);
    }

    public static void reset() {
        checkInitialized();
        // After the repository is cleared, surveys are loaded again so the coordinator receives a
        // fresh list.
        instance.repository.reset();
        instance.surveyLoader.loadSurveys();
    }

    private static void checkInitialized() {
        if (instance == null) {
            // Thrown for any facade call made before initialize or init.
            throw new IllegalStateException("You need to initialise the SDK before using its methods.");
        }
    }
}
