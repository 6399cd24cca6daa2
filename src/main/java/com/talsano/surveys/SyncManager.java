/*
 * Pushes locally recorded survey state to the answer store in three kinds: seen survey ids,
 * submitted answers and closed answers. init registers a connectivity receiver and subscribes to
 * four repository sources; each update caches the newest value and, when online, starts the
 * matching sync, while a connectivity broadcast starts all three. Each sync copies its cached set,
 * processes the copy on AsyncExecutor, removes each handled item from the repository, then frees
 * its running flag and calls itself again to pick up anything still pending. Nothing syncs until
 * init has been called.
 */
package com.talsano.surveys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talsano.surveys.a.Logger;
import com.talsano.surveys.a.Observable;
import com.talsano.surveys.d.AsyncExecutor;
import com.talsano.surveys.d.Consumer;
import com.talsano.surveys.infrastructure.b.AnswerRequest;
import com.talsano.surveys.infrastructure.b.SurveyAnswerResult;
import com.talsano.surveys.infrastructure.b.SurveyAnswerStore;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncManager {
    private final Context context;
    private final SurveyRepository repository;
    private final SurveyAnswerStore answerStore;
    private final Logger logger;

    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * These caches are null until their source first emits, and each sync method returns early
     * while its set is null or empty.
     */
    private Set<String> seenSurveyIds;
    private Set<AnswerRequest> pendingAnswers;
    private Set<AnswerRequest> closedAnswers;
    private Long visitorId;
    /**
     * One flag per sync kind; compareAndSet(false, true) lets only one caller start a run, and
     * both the success path and the error path set the flag back to false.
     */
    private AtomicBoolean seenSyncRunning = new AtomicBoolean(false);
    private AtomicBoolean answerSyncRunning = new AtomicBoolean(false);
    private AtomicBoolean closedSyncRunning = new AtomicBoolean(false);

    public SyncManager(Context context, SurveyRepository repository, SurveyAnswerStore answerStore, Logger logger) {
        this.context = context;
        this.repository = repository;
        this.answerStore = answerStore;
        this.logger = logger;
    }

    public void init() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each sync called below returns immediately if it has no data or a run of that
                // kind is already active, so repeated broadcasts are harmless.
                if (!isConnected()) {
                    return;
                }
                syncSeenStatus();
                syncAnswers();
                syncClosedAnswers();
            }
        }, connectivityFilter);

        repository.getSeenSurveysSource().subscribe(new Observable.Observer<Set<String>>() {
            @Override
            public void update(Set<String> surveyIds) {
                // The set is cached before the connectivity check, so an update received offline
                // is still synced when a later broadcast reports a connection.
                seenSurveyIds = surveyIds;
                if (!isConnected()) {
                    return;
                }

                syncSeenStatus();
            }
        });

        repository.getAnswersSource().subscribe(new Observable.Observer<Set<AnswerRequest>>() {
            @Override
            public void update(Set<AnswerRequest> answers) {
                // As with seen ids, pending answers are kept while offline and picked up by the
                // connectivity receiver.
                pendingAnswers = answers;
                if (!isConnected()) {
                    return;
                }

                syncAnswers();
            }
        });

        repository.getClosedAnswersSource().subscribe(new Observable.Observer<Set<AnswerRequest>>() {
            @Override
            public void update(Set<AnswerRequest> closedAnswers) {
                SyncManager.this.closedAnswers = closedAnswers;
                if (!isConnected()) {
                    return;
                }
                syncClosedAnswers();
            }
        });

        repository.getVisitorIdSource().subscribe(new Observable.Observer<Long>() {
            @Override
            public void update(Long visitorId) {
                // visitorId stays null until the first visitor-id emission, so answers synced
                // before then carry a null visitor id.
                SyncManager.this.visitorId = visitorId;
            }
        });
    }

    private void syncSeenStatus() {
        if (seenSurveyIds == null || seenSurveyIds.isEmpty() || !seenSyncRunning.compareAndSet(false, true)) {
            return;
        }

        // Copying gives the loop a fixed snapshot even if a later emission replaces the field
        // while the run is in progress.
        final Set<String> seenIds = new HashSet<>(seenSurveyIds);

        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (String surveyId : seenIds) {
                    answerStore.markSeen(surveyId);
                    // Each id is removed only after markSeen returns; if markSeen throws, the loop
                    // stops and the unprocessed ids stay in the repository for a later run.
                    repository.removeSeenSurvey(surveyId);
                    logger.log("`Seen` status of survey " + surveyId + " has been synchronised.");
                }
                // The flag is freed before the recursive call so that call can claim it; if
                // seenSurveyIds still holds ids, such as ones added during the run, a new run
                // starts, otherwise it returns at once.
                seenSyncRunning.set(false);
                syncSeenStatus();
                return null;
            }
        }).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void value) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(new IllegalStateException("Error occurred during synchronisation of surveys` `seen` status.",
                        throwable));
                // No retry is scheduled here; the next source update or connectivity broadcast
                // starts a new attempt.
                seenSyncRunning.set(false);
            }
        });
    }

    private void syncAnswers() {
        if (pendingAnswers == null || pendingAnswers.isEmpty() || !answerSyncRunning.compareAndSet(false, true)) {
            return;
        }

        final Set<AnswerRequest> snapshot = new HashSet<>(pendingAnswers);

        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (AnswerRequest request : snapshot) {
                    // The visitor id known at this moment is written onto each answer just before
                    // it is submitted.
                    request.answer.visitorId = visitorId;
                    SurveyAnswerResult result = answerStore.submitAnswer(request);
                    // A null result still lets the answer be removed below; only a non-null result
                    // saves the attributes and the visitor id.
                    if (result != null) {
                        repository.saveAttributes(request.answer.attributes);
                        saveVisitorId(result.visitor.id);
                    }
                    // Removal comes after submission, so an answer whose submission throws is not
                    // reached here and remains stored for the retry that the error message
                    // announces.
                    repository.removeAnswer(request);
                }
                answerSyncRunning.set(false);
                syncAnswers();
                // The recursive call above only schedules another run, so this line runs without
                // waiting for it.
                logger.log("All survey answers have been synchronised.");
                return null;
            }
        }).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void value) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(new IllegalStateException("Error occurred during the synchronisation of survey answers. It will be retried.",
                        throwable));
                answerSyncRunning.set(false);
            }
        });
    }

    private void syncClosedAnswers() {
        if (closedAnswers == null || closedAnswers.isEmpty() || !closedSyncRunning.compareAndSet(false, true)) {
            return;
        }
        final Set<AnswerRequest> snapshot = new HashSet<>(closedAnswers);
        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (AnswerRequest request : snapshot) {
                    request.answer.visitorId = visitorId;
                    SurveyAnswerResult result = answerStore.submitClosedAnswer(request);
                    // Unlike syncAnswers, the closed request is removed right after submission and
                    // before its result is checked, so an exception in saveAttributes does not
                    // keep it stored.
                    repository.removeClosedAnswer(request);
                    if (result != null) {
                        repository.saveAttributes(request.answer.attributes);
                        saveVisitorId(result.visitor.id);
                    }
                }
                closedSyncRunning.set(false);
                syncClosedAnswers();
                logger.log("Closed questions synchronisation success");
                return null;
            }
        }).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void value) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(new IllegalStateException("Error occurred during the synchronisation of surveys` `closed` status.",
                        throwable));
                closedSyncRunning.set(false);
            }
        });
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a connecting network, so a sync can start before the
        // link is fully up; any resulting failure reaches the error consumers.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private void saveVisitorId(final long newVisitorId) {
        AsyncExecutor.execute(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // newVisitorId is autoboxed to Long, so equals compares by value: a cached 42
                // against 42 skips the write, while a cached null or 7 against 42 saves 42.
                if (visitorId == null || !visitorId.equals(newVisitorId)) {
                    repository.saveVisitorId(newVisitorId);
                }
                return null;
            }
        }).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void value) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                logger.logException(new IllegalStateException("Can't save new visitor id", throwable));
            }
        });
    }
}
