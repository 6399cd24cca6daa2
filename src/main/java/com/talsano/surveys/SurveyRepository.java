package com.talsano.surveys;

import com.talsano.surveys.infrastructure.c.AnswerStorage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Keeps an in-memory cache next to each value in hOz and hOA. Writes go to storage first, then to
 * the cache.
 */
public class SurveyRepository {
    private final com.talsano.surveys.a.CachedObservable<List<com.talsano.surveys.entities.Survey>> hOs = new com.talsano.surveys.a.CachedObservable<>();
    private final com.talsano.surveys.a.CachedObservable<List<com.talsano.surveys.c.Question>> hOt = new com.talsano.surveys.a.CachedObservable<>();
    private final com.talsano.surveys.a.CachedObservable<Set<String>> hOu = new com.talsano.surveys.a.CachedObservable<>();
    private final com.talsano.surveys.a.CachedObservable<Set<String>> hOv = new com.talsano.surveys.a.CachedObservable<>();
    private final com.talsano.surveys.a.CachedObservable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>> hOw = new com.talsano.surveys.a.CachedObservable<>();
    private final com.talsano.surveys.a.CachedObservable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>> hOx = new com.talsano.surveys.a.CachedObservable<>();
    private final com.talsano.surveys.a.CachedObservable<Long> hOy = new com.talsano.surveys.a.CachedObservable<>();

    private final com.talsano.surveys.infrastructure.c.PreferenceStore hOz;
    private final AnswerStorage hOA;

    SurveyRepository(final com.talsano.surveys.infrastructure.c.PreferenceStore storage, final AnswerStorage answerStorage, SdkInfo sdkInfo) {
        this.hOz = storage;
        this.hOA = answerStorage;

        // When isSdkVersion rejects the stored getSdkVersion() value, both stores are wiped and the SDK version is
        // recorded. This runs before the loads below, so they start from the cleared stores.
        if (!sdkInfo.isSdkVersion(storage.getSdkVersion())) {
            storage.clear();
            answerStorage.clear();
            storage.saveSdkVersion(sdkInfo.getSdkVersion());
        }

        a(hOs, new Callable<List<com.talsano.surveys.entities.Survey>>() {
            @Override
            public List<com.talsano.surveys.entities.Survey> call() throws Exception {
                return storage.getSurveys();
            }
        });
        a(hOt, new Callable<List<com.talsano.surveys.c.Question>>() {
            @Override
            public List<com.talsano.surveys.c.Question> call() throws Exception {
                return storage.getQuestions();
            }
        });
        a(hOu, new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return storage.getClosedSurveys();
            }
        });
        a(hOv, new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return answerStorage.getSeenSurveys();
            }
        });
        a(hOw, new Callable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>>() {
            @Override
            public Set<com.talsano.surveys.infrastructure.b.AnswerRequest> call() throws Exception {
                return answerStorage.getAnswers();
            }
        });
        a(hOx, new Callable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>>() {
            @Override
            public Set<com.talsano.surveys.infrastructure.b.AnswerRequest> call() throws Exception {
                return answerStorage.getClosedAnswers();
            }
        });
        a(hOy, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return storage.getVisitorId();
            }
        });
    }

    // loads the value in the background and keeps it only if nothing was stored in the meantime
    private <T> void a(final com.talsano.surveys.a.CachedObservable<T> cache, final Callable<T> source) {
        com.talsano.surveys.d.AsyncExecutor.execute(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return source.call();
            }
        }).subscribe(new com.talsano.surveys.d.Consumer<T>() {
            @Override
            public void accept(T result) {
                if (cache.getValue() == null) {
                    cache.emit(result);
                }
            }
        });
    }

    public void saveSurveys(List<com.talsano.surveys.entities.Survey> surveys) {
        hOz.saveSurveys(surveys);
        hOs.emit(surveys);
    }

    public void addClosedSurvey(String surveyId) {
        hOz.addClosedSurvey(surveyId);
        hOu.emit(hOz.getClosedSurveys());
    }

    public void addSeenSurvey(String surveyId) {
        // Copies the cached set so the cached instance is replaced rather than modified. Adding an
        // id already present changes nothing but still rewrites storage.
        Set<String> surveyIds = new HashSet<String>(hOv.getValue());
        surveyIds.add(surveyId);
        hOA.saveSeenSurveys(surveyIds);
        // The cache takes what storage returns back, not the local set.
        hOv.emit(hOA.getSeenSurveys());
    }

    public void a(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        // Unlike addSeenSurvey, the cache keeps the local set instead of re-reading storage.
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOw.getValue());
        requests.add(request);
        hOA.saveAnswers(requests);
        hOw.emit(requests);
    }

    public void b(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOx.getValue());
        requests.add(request);
        hOA.saveClosedAnswers(requests);
        hOx.emit(requests);
    }

    public void removeSeenSurvey(String surveyId) {
        // Removing an absent id changes nothing apart from rewriting storage.
        Set<String> surveyIds = new HashSet<String>(hOv.getValue());
        surveyIds.remove(surveyId);
        hOA.saveSeenSurveys(surveyIds);
        hOv.emit(hOA.getSeenSurveys());
    }

    public void removeAnswer(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOw.getValue());
        requests.remove(request);
        hOA.saveAnswers(requests);
        hOw.emit(requests);
    }

    public void removeClosedAnswer(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOx.getValue());
        requests.remove(request);
        hOA.saveClosedAnswers(requests);
        hOx.emit(requests);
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

        hOz.saveAttributes(attributes);
    }

    public void saveQuestions(List<com.talsano.surveys.c.Question> questions) {
        hOz.saveQuestions(questions);
        hOt.emit(questions);
    }

    public void saveInstallTime(long installTime) {
        hOz.saveVisitorId(installTime);
        hOy.emit(installTime);
    }

    /**
     * Clears both stores first, then reloads every cache, hOu included, so the caches match the
     * cleared state.
     */
    public void reset() {
        hOz.clear();
        hOA.clear();

        hOs.emit(hOz.getSurveys());
        hOt.emit(hOz.getQuestions());
        hOu.emit(hOz.getClosedSurveys());
        hOv.emit(hOA.getSeenSurveys());
        hOw.emit(hOA.getAnswers());
        hOx.emit(hOA.getClosedAnswers());
        hOy.emit(hOz.getVisitorId());
    }

    /**
     * These getters return the caches, while getVisitorId, getQuestions, getAttributes and getClosedSurveys below read storage directly.
     */
    public com.talsano.surveys.a.Observable<List<com.talsano.surveys.entities.Survey>> getSurveys() {
        return hOs;
    }

    public com.talsano.surveys.a.Observable<List<com.talsano.surveys.c.Question>> getQuestionsSource() {
        return hOt;
    }

    public com.talsano.surveys.a.Observable<Set<String>> getSeenSurveysSource() {
        return hOv;
    }

    public com.talsano.surveys.a.Observable<Set<String>> getClosedSurveysSource() {
        return hOu;
    }

    public com.talsano.surveys.a.Observable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>> getAnswersSource() {
        return hOw;
    }

    public com.talsano.surveys.a.Observable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>> getClosedAnswersSource() {
        return hOx;
    }

    public com.talsano.surveys.a.Observable<Long> getInstallTimeSource() {
        return hOy;
    }

    public Long getVisitorId() {
        return hOz.getVisitorId();
    }

    public List<com.talsano.surveys.c.Question> getQuestions() {
        return hOz.getQuestions();
    }

    public Map<String, String> getAttributes() {
        return hOz.getAttributes();
    }

    public Set<String> getClosedSurveys() {
        return hOz.getClosedSurveys();
    }
}
