/*
 * Turns user actions on a survey into stored records through SurveyRepository, each in its own
 * background job. Seen status updates both the seen ids and the closed ids. Answers and closes
 * become AnswerRequest objects stamped with a header of merged attributes and the visitor id. They
 * are added to two separate sets, answers and closed answers. Every job only logs failures and
 * nothing reports back, so callers cannot tell whether a record was kept.
 */
package com.talsano.surveys;

import com.talsano.surveys.a.InfoProvider;
import com.talsano.surveys.a.Logger;
import com.talsano.surveys.d.AsyncExecutor;
import com.talsano.surveys.d.Consumer;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.infrastructure.b.AnswerRequest;
import com.talsano.surveys.infrastructure.b.RequestHeader;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Persists survey events (seen status, answers and closed status), each through execute(...), with
 * failures logged rather than thrown.
 */
public class SurveyStatusWriter {
    private final SurveyRepository repository;
    private Logger logger;
    private InfoProvider infoProvider;

    public SurveyStatusWriter(SurveyRepository repository, Logger logger, InfoProvider infoProvider) {
        this.repository = repository;
        this.logger = logger;
        this.infoProvider = infoProvider;
    }

    /**
     * Marks the survey as seen: repository.addSeenSurvey adds its id to the stored id set, then
     * repository.addClosedSurvey records it in the preference store and refreshes the closed surveys.
     */
    public void saveSeenStatus(final Survey survey) {
        // Order matters: addSeenSurvey runs first, so if it throws, addClosedSurvey is skipped and
        // the survey is not recorded as closed.
        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // addSeenSurvey needs the seen cache loaded; when it is not, the error ends up in
                // the failure consumer below.
                repository.addSeenSurvey(survey.id);
                repository.addClosedSurvey(survey.id);
                logger.log("`Seen` status of survey " + survey.id + " has been saved.");
                return null;
            }
        }).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void result) {
                // nothing to do on success
            }
        }, new Consumer<Throwable>() {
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
    public void saveAnswer(final List<SurveyAnswer> answerItems, final Long questionId,
            final Survey survey) {
        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RequestHeader requestHeader = new RequestHeader();
                // getAttributes and getQuestions both read preferenceStore rather than the caches,
                // so the header can be built before the startup loads finish.
                requestHeader.attributes = infoProvider.mergeAttributes(repository.getAttributes(), repository.getQuestions());
                // visitorId takes repository.getVisitorId(), which reads storage directly instead of the
                // cached copy.
                requestHeader.visitorId = repository.getVisitorId();

                AnswerRequest answerRequest = new AnswerRequest();
                answerRequest.answer = requestHeader;
                // hQz carries the question id, hQC the chosen answers and hQD the survey id, while
                // answer holds the header.
                answerRequest.hQz = questionId;
                // The list is stored as given, not copied.
                answerRequest.hQC = answerItems;
                answerRequest.hQD = survey.id;

                // repository.addAnswer adds the request to the set of answers, so a request equal to one
                // already there is not added twice.
                repository.addAnswer(answerRequest);
                logger.log("Answer to the question (id: " + questionId + ") has been saved and will be sent.");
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
                // The question id goes into the message so the failing question can be found in
                // the log; a null id prints as "null".
                logger.logException(
                        new IllegalStateException("Could not save the answer to the question with id: " + questionId, throwable));
            }
        });
    }

    /**
     * A closed request carries the header, question id and survey id but no answer items, and goes
     * into the set of closed answers instead.
     */
    public void saveClosedStatus(final String surveyId, final Long questionId) {
        // Uses the same header steps as saveAnswer. It leaves hQC unset and does not touch the
        // closed survey ids, which only saveSeenStatus adds to.
        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RequestHeader requestHeader = new RequestHeader();
                requestHeader.attributes = infoProvider.mergeAttributes(repository.getAttributes(), repository.getQuestions());
                requestHeader.visitorId = repository.getVisitorId();

                AnswerRequest answerRequest = new AnswerRequest();
                answerRequest.answer = requestHeader;
                answerRequest.hQz = questionId;
                answerRequest.hQD = surveyId;

                // Goes into closedAnswersSource, kept apart from answers; a request equal to one
                // already in the set is not added again.
                repository.addClosedAnswer(answerRequest);
                logger.log("`Closed` status of survey " + surveyId + " has been saved.");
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
                logger.logException(
                        new IllegalStateException("Could not save the `closed` status of the survey", throwable));
            }
        });
    }
}
