package com.talsano.surveys;

import com.talsano.surveys.a.Logger;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads surveys from the api, stores them, and sends the installed event when the response asks
 * for it.
 */
public class SurveyLoader {
    private final com.talsano.surveys.infrastructure.b.SurveyAnswerStore surveyApi;
    private final SurveyRepository repository;
    private Logger logger;

    SurveyLoader(com.talsano.surveys.infrastructure.b.SurveyAnswerStore surveyApi, SurveyRepository surveyStorage, Logger logger) {
        this.surveyApi = surveyApi;
        this.repository = surveyStorage;
        this.logger = logger;
    }

    /**
     * Saving and the installed request each run in their own execute(...) chain, so a failed save does
     * not stop the installed request.
     */
    public void loadSurveys() {
        com.talsano.surveys.d.AsyncExecutor.execute(new Callable<com.talsano.surveys.infrastructure.b.SurveysResponse>() {
            @Override
            public com.talsano.surveys.infrastructure.b.SurveysResponse call() throws Exception {
                return surveyApi.getSurveys();
            }
        }).subscribe(new com.talsano.surveys.d.Consumer<com.talsano.surveys.infrastructure.b.SurveysResponse>() {
            @Override
            public void accept(com.talsano.surveys.infrastructure.b.SurveysResponse surveysResponse) {
                List<com.talsano.surveys.entities.Survey> surveys = surveysResponse.hQE;
                logger.log("Loaded " + surveys.size() + " surveys from api.");

                saveSurveys(surveys);

                // When hQG is set, the installed event is sent after the save has been started.
                if (surveysResponse.hQG) {
                    logger.log("Need to send installed request to api.");
                    sendInstalledEvent();
                }
            }
        }, new com.talsano.surveys.d.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(throwable);
            }
        });
    }

    private void saveSurveys(final List<com.talsano.surveys.entities.Survey> surveys) {
        com.talsano.surveys.d.AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                repository.saveSurveys(surveys);
                logger.log("Surveys saved");
                return null;
            }
        }).subscribe(null, new com.talsano.surveys.d.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(throwable);
            }
        });
    }

    private void sendInstalledEvent() {
        com.talsano.surveys.d.AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // This is sent for every response with hQG set, so repeated loads can send it
                // again.
                surveyApi.sendInstalledEvent();
                logger.log("Installed event has been sent.");
                return null;
            }
        }).subscribe(new com.talsano.surveys.d.Consumer<Void>() {
            @Override
            public void accept(Void result) {
                // nothing to do on success
            }
        }, new com.talsano.surveys.d.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(
                        new IllegalStateException("Error occurred during sending installed event.", throwable));
            }
        });
    }
}
