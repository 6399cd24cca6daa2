/*
 * Holds the survey SDK's state: surveys, questions, closed and seen survey ids, pending answer and
 * closed requests, the visitor id and attributes. Each value lives in one of two stores, and all
 * but the attributes are mirrored in a CachedObservable that observers subscribe to. The
 * constructor fills each cache from storage in the background, and every write method updates
 * storage and then emits the new value. A cache that a write has already filled is not overwritten
 * by its later startup load. Some getters bypass the caches and read storage directly.
 */
package com.talsano.surveys;

import com.talsano.surveys.a.CachedObservable;
import com.talsano.surveys.a.Observable;
import com.talsano.surveys.c.Question;
import com.talsano.surveys.d.AsyncExecutor;
import com.talsano.surveys.d.Consumer;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.infrastructure.b.AnswerRequest;
import com.talsano.surveys.infrastructure.c.AnswerStorage;
import com.talsano.surveys.infrastructure.c.PreferenceStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Keeps an in-memory cache next to each value in preferenceStore and answerStorage. Writes go to
 * storage first, then to the cache.
 */
public class SurveyRepository {
    /**
     * Each source holds null until its load or a write emits a value, so getValue() can return
     * null early on.
     */
    private final CachedObservable<List<Survey>> surveysSource = new CachedObservable<>();
    private final CachedObservable<List<Question>> questionsSource = new CachedObservable<>();
    private final CachedObservable<Set<String>> closedSurveysSource = new CachedObservable<>();
    private final CachedObservable<Set<String>> seenSurveysSource = new CachedObservable<>();
    /**
     * Answers waiting to be sent. As a HashSet, whether two requests count as the same depends on
     * AnswerRequest's equals and hashCode.
     */
    private final CachedObservable<Set<AnswerRequest>> answersSource = new CachedObservable<>();
    /**
     * Closed requests, kept apart from answersSource.
     */
    private final CachedObservable<Set<AnswerRequest>> closedAnswersSource = new CachedObservable<>();
    private final CachedObservable<Long> visitorIdSource = new CachedObservable<>();

    private final PreferenceStore preferenceStore;
    private final AnswerStorage answerStorage;

    /**
     * Package-private, so instances are made only from this package.
     */
    SurveyRepository(final PreferenceStore storage, final AnswerStorage answerStorage, SdkInfo sdkInfo) {
        this.preferenceStore = storage;
        this.answerStorage = answerStorage;

        // When isSdkVersion rejects the stored getSdkVersion() value, both stores are wiped and the SDK
        // version is recorded. This runs before the loads below, so they start from the cleared stores.
        if (!sdkInfo.isSdkVersion(storage.getSdkVersion())) {
            storage.clear();
            answerStorage.clear();
            // Recording the current version lets the next start pass the check and keep its data.
            storage.saveSdkVersion(sdkInfo.getSdkVersion());
        }

        // Seven independent background loads that may finish in any order; until each one
        // finishes, its cache reads as null.
        load(surveysSource, new Callable<List<Survey>>() {
            @Override
            public List<Survey> call() throws Exception {
                return storage.getSurveys();
            }
        });
        load(questionsSource, new Callable<List<Question>>() {
            @Override
            public List<Question> call() throws Exception {
                return storage.getQuestions();
            }
        });
        load(closedSurveysSource, new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return storage.getClosedSurveys();
            }
        });
        load(seenSurveysSource, new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return answerStorage.getSeenSurveys();
            }
        });
        load(answersSource, new Callable<Set<AnswerRequest>>() {
            @Override
            public Set<AnswerRequest> call() throws Exception {
                return answerStorage.getAnswers();
            }
        });
        load(closedAnswersSource, new Callable<Set<AnswerRequest>>() {
            @Override
            public Set<AnswerRequest> call() throws Exception {
                return answerStorage.getClosedAnswers();
            }
        });
        load(visitorIdSource, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return storage.getVisitorId();
            }
        });
    }

    // loads the value in the background and keeps it only if nothing was stored in the meantime
    private <T> void load(final CachedObservable<T> cache, final Callable<T> source) {
        // Only a success consumer is passed here.
        AsyncExecutor.execute(source).subscribe(new Consumer<T>() {
            @Override
            public void accept(T result) {
                // A write that ran first wins. If saveSurveys emits during startup, the older
                // stored list returned later is dropped. A load returning null emits null, which
                // leaves getValue() at null.
                if (cache.getValue() == null) {
                    cache.emit(result);
                }
            }
        });
    }

    /**
     * Storage is written first, so if it throws, observers never see the new list.
     */
    public void saveSurveys(List<Survey> surveys) {
        preferenceStore.saveSurveys(surveys);
        surveysSource.emit(surveys);
    }

    public void addClosedSurvey(String surveyId) {
        preferenceStore.addClosedSurvey(surveyId);
        // Re-reads the whole closed set from storage instead of adding to the cache, so the cache
        // matches what preferenceStore holds.
        closedSurveysSource.emit(preferenceStore.getClosedSurveys());
    }

    /**
     * Needs the seen set to be loaded already: with a null cache, copying it into a HashSet throws
     * NullPointerException.
     */
    public void addSeenSurvey(String surveyId) {
        // Copies the cached set so the cached instance is replaced rather than modified. Adding an
        // id already present changes nothing but still rewrites storage.
        Set<String> surveyIds = new HashSet<String>(seenSurveysSource.getValue());
        surveyIds.add(surveyId);
        answerStorage.saveSeenSurveys(surveyIds);
        // The cache takes what storage returns back, not the local set.
        seenSurveysSource.emit(answerStorage.getSeenSurveys());
    }

    /**
     * Has the same need for a loaded cache as addSeenSurvey.
     */
    public void addAnswer(AnswerRequest request) {
        // Unlike addSeenSurvey, the cache keeps the local set instead of re-reading storage.
        Set<AnswerRequest> requests = new HashSet<AnswerRequest>(answersSource.getValue());
        requests.add(request);
        answerStorage.saveAnswers(requests);
        answersSource.emit(requests);
    }

    /**
     * Mirrors addAnswer for closed requests, with the same need for a loaded cache.
     */
    public void addClosedAnswer(AnswerRequest request) {
        Set<AnswerRequest> requests = new HashSet<AnswerRequest>(closedAnswersSource.getValue());
        requests.add(request);
        answerStorage.saveClosedAnswers(requests);
        closedAnswersSource.emit(requests);
    }

    /**
     * Same copy, store and re-read steps as addSeenSurvey, removing instead of adding.
     */
    public void removeSeenSurvey(String surveyId) {
        // Removing an absent id changes nothing apart from rewriting storage.
        Set<String> surveyIds = new HashSet<String>(seenSurveysSource.getValue());
        surveyIds.remove(surveyId);
        answerStorage.saveSeenSurveys(surveyIds);
        seenSurveysSource.emit(answerStorage.getSeenSurveys());
    }

    /**
     * Removes by equals. An absent request leaves the set as it was, but storage is still
     * rewritten and a new set is emitted.
     */
    public void removeAnswer(AnswerRequest request) {
        Set<AnswerRequest> requests = new HashSet<AnswerRequest>(answersSource.getValue());
        requests.remove(request);
        answerStorage.saveAnswers(requests);
        answersSource.emit(requests);
    }

    public void removeClosedAnswer(AnswerRequest request) {
        Set<AnswerRequest> requests = new HashSet<AnswerRequest>(closedAnswersSource.getValue());
        requests.remove(request);
        answerStorage.saveClosedAnswers(requests);
        closedAnswersSource.emit(requests);
    }

    // drops entries without a value before storing the attributes
    public void saveAttributes(Map<String, String> attributes) {
        // Entries are removed from the caller's map itself, so an unmodifiable map holding a null
        // value throws here.
        Iterator<Map.Entry<String, String>> iterator = attributes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue() == null) {
                iterator.remove();
            }
        }

        // Attributes have no cache; getAttributes reads them back from preferenceStore.
        preferenceStore.saveAttributes(attributes);
    }

    /**
     * Also emits to questionsSource, but request headers in SurveyStatusWriter use getQuestions(),
     * which reads preferenceStore.
     */
    public void saveQuestions(List<Question> questions) {
        preferenceStore.saveQuestions(questions);
        questionsSource.emit(questions);
    }

    /**
     * The long is boxed when emitted, so observers of getVisitorIdSource receive a Long.
     */
    public void saveVisitorId(long visitorId) {
        preferenceStore.saveVisitorId(visitorId);
        visitorIdSource.emit(visitorId);
    }

    /**
     * Clears both stores first, then reloads every cache, closedSurveysSource included, so the caches
     * match the cleared state.
     */
    public void reset() {
        // Storage is cleared before it is read back, so each emit carries whatever the emptied
        // stores return.
        preferenceStore.clear();
        answerStorage.clear();

        surveysSource.emit(preferenceStore.getSurveys());
        questionsSource.emit(preferenceStore.getQuestions());
        closedSurveysSource.emit(preferenceStore.getClosedSurveys());
        seenSurveysSource.emit(answerStorage.getSeenSurveys());
        answersSource.emit(answerStorage.getAnswers());
        closedAnswersSource.emit(answerStorage.getClosedAnswers());
        visitorIdSource.emit(preferenceStore.getVisitorId());
    }

    /**
     * These getters return the caches, while getVisitorId, getQuestions, getAttributes and
     * getClosedSurveys below read storage directly.
     */
    public Observable<List<Survey>> getSurveys() {
        return surveysSource;
    }

    public Observable<List<Question>> getQuestionsSource() {
        return questionsSource;
    }

    public Observable<Set<String>> getSeenSurveysSource() {
        return seenSurveysSource;
    }

    public Observable<Set<String>> getClosedSurveysSource() {
        return closedSurveysSource;
    }

    public Observable<Set<AnswerRequest>> getAnswersSource() {
        return answersSource;
    }

    public Observable<Set<AnswerRequest>> getClosedAnswersSource() {
        return closedAnswersSource;
    }

    public Observable<Long> getVisitorIdSource() {
        return visitorIdSource;
    }

    /**
     * Reads storage on every call, so it gives the stored value even before the startup load has
     * filled visitorIdSource.
     */
    public Long getVisitorId() {
        return preferenceStore.getVisitorId();
    }

    public List<Question> getQuestions() {
        return preferenceStore.getQuestions();
    }

    public Map<String, String> getAttributes() {
        return preferenceStore.getAttributes();
    }

    /**
     * Gives the current closed set at once, without waiting for closedSurveysSource to load.
     */
    public Set<String> getClosedSurveys() {
        return preferenceStore.getClosedSurveys();
    }
}
