package com.talsano.surveys;

import com.talsano.surveys.a.Logger;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Persists survey events (seen status, answers and closed status), each through execute(...), with
 * failures logged rather than thrown.
 */
public class SurveyStatusWriter {
    private final SurveyRepository repository;
    private Logger logger;
    private com.talsano.surveys.a.InfoProvider infoProvider;

    public SurveyStatusWriter(SurveyRepository repository, Logger logger, com.talsano.surveys.a.InfoProvider infoProvider) {
        this.repository = repository;
        this.logger = logger;
        this.infoProvider = infoProvider;
    }

    /**
     * Marks the survey as seen: repository.addSeenSurvey adds its id to the stored id set, then
     * repository.addClosedSurvey records it in the preference store and refreshes the closed surveys.
     */
    public void saveSeenStatus(final com.talsano.surveys.entities.Survey survey) {
        com.talsano.surveys.d.AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                repository.addSeenSurvey(survey.id);
                repository.addClosedSurvey(survey.id);
                logger.log("`Seen` status of survey " + survey.id + " has been saved.");
                return null;
            }
        }).subscribe(new com.talsano.surveys.d.Consumer<Void>() {
            @Override
            public void accept(Void result) {
                // nothing to do on success
            }
        }, new com.talsano.surveys.d.Consumer<Throwable>() {
            // Wrapping the cause lets the log say which step failed.
            @Override
            public void accept(Throwable throwable) {
                logger.logException(
                        new IllegalStateException("Could not save the `seen` status of the survey", throwable)
                );
            }
        });
    }

    /**
     * Records an answer request to be sent later. The header is built from the map and question
     * list stored at this moment.
     */
    public void saveAnswer(final List<com.talsano.surveys.entities.SurveyAnswer> answerItems, final Long questionId,
            final com.talsano.surveys.entities.Survey survey) {
        com.talsano.surveys.d.AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                com.talsano.surveys.infrastructure.b.RequestHeader requestHeader = new com.talsano.surveys.infrastructure.b.RequestHeader();
                requestHeader.attributes = infoProvider.mergeAttributes(repository.getAttributes(), repository.getQuestions());
                // visitorId takes repository.getVisitorId(), which reads storage directly instead of the
                // cached copy.
                requestHeader.visitorId = repository.getVisitorId();

                com.talsano.surveys.infrastructure.b.AnswerRequest answerRequest = new com.talsano.surveys.infrastructure.b.AnswerRequest();
                answerRequest.answer = requestHeader;
                answerRequest.hQz = questionId;
                answerRequest.hQC = answerItems;
                answerRequest.hQD = survey.id;

                // repository.addAnswer adds the request to the set of answers, so a request equal to one
                // already there is not added twice.
                repository.addAnswer(answerRequest);
                logger.log("Answer to the question (id: " + String.valueOf(questionId) + ") has been saved and will be sent.");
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
                        new IllegalStateException("Could not save the answer to the question with id: " + String.valueOf(questionId), throwable));
            }
        });
    }

    /**
     * A closed request carries the header, question id and survey id but no answer items, and goes
     * into the set of closed answers instead.
     */
    public void saveClosedStatus(final String surveyId, final Long questionId) {
        com.talsano.surveys.d.AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                com.talsano.surveys.infrastructure.b.RequestHeader requestHeader = new com.talsano.surveys.infrastructure.b.RequestHeader();
                requestHeader.attributes = infoProvider.mergeAttributes(repository.getAttributes(), repository.getQuestions());
                requestHeader.visitorId = repository.getVisitorId();

                com.talsano.surveys.infrastructure.b.AnswerRequest answerRequest = new com.talsano.surveys.infrastructure.b.AnswerRequest();
                answerRequest.answer = requestHeader;
                answerRequest.hQz = questionId;
                answerRequest.hQD = surveyId;

                repository.addClosedAnswer(answerRequest);
                logger.log("`Closed` status of survey " + surveyId + " has been saved.");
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
                        new IllegalStateException("Could not save the `closed` status of the survey", throwable));
            }
        });
    }
}
