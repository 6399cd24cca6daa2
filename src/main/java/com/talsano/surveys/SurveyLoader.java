/*
 * Fetches surveys on a background job and starts two more independent background jobs from the
 * result. One saves the surveys through the repository. The other sends the installed event, but
 * only when the response's hQG flag is true. Every job reports failures only through the logger
 * and nothing is rethrown, so callers learn of errors only from the log.
 */
package com.talsano.surveys;

import com.talsano.surveys.a.Logger;
import com.talsano.surveys.d.AsyncExecutor;
import com.talsano.surveys.d.Consumer;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.infrastructure.b.SurveyAnswerStore;
import com.talsano.surveys.infrastructure.b.SurveysResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads surveys from the api, stores them, and sends the installed event when the response asks
 * for it.
 */
public class SurveyLoader {
    /**
     * Serves both as the source of surveys and as the endpoint for the installed event.
     */
    private final SurveyAnswerStore surveyApi;
    private final SurveyRepository repository;
    private Logger logger;

    SurveyLoader(SurveyAnswerStore surveyApi, SurveyRepository surveyStorage, Logger logger) {
        this.surveyApi = surveyApi;
        this.repository = surveyStorage;
        this.logger = logger;
    }

    /**
     * Saving and the installed request each run in their own execute(...) chain, so a failed save does
     * not stop the installed request.
     */
    public void loadSurveys() {
        AsyncExecutor.execute(new Callable<SurveysResponse>() {
            @Override
            public SurveysResponse call() throws Exception {
                return surveyApi.getSurveys();
            }
        }).subscribe(new Consumer<SurveysResponse>() {
            @Override
            public void accept(SurveysResponse surveysResponse) {
                // hQE carries the survey list of the response.
                List<Survey> surveys = surveysResponse.hQE;
                logger.log("Loaded " + surveys.size() + " surveys from api.");

                // Not waited on: saveSurveys only schedules the write, so this consumer goes on
                // before the surveys are stored.
                saveSurveys(surveys);

                // When hQG is set, the installed event is sent after the save has been started.
                if (surveysResponse.hQG) {
                    logger.log("Need to send installed request to api.");
                    sendInstalledEvent();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Failures of the fetch are logged and not retried.
                logger.logException(throwable);
            }
        });
    }

    /**
     * Runs repository.saveSurveys off the calling thread. Passing null as the success consumer
     * means only failures are handled.
     */
    private void saveSurveys(final List<Survey> surveys) {
        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The repository writes the preference store before emitting to its cache, so a
                // storage failure leaves observers on the old list.
                repository.saveSurveys(surveys);
                logger.log("Surveys saved");
                return null;
            }
        }).subscribe(null, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(throwable);
            }
        });
    }

    private void sendInstalledEvent() {
        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // This is sent for every response with hQG set, so repeated loads can send it
                // again.
                surveyApi.sendInstalledEvent();
                logger.log("Installed event has been sent.");
                return null;
            }
        }).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void result) {
                // nothing to do on success
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Wrapping the cause in an IllegalStateException makes the log name this step
                // while keeping the original error.
                logger.logException(
                        new IllegalStateException("Error occurred during sending installed event.", throwable));
            }
        });
    }
}
