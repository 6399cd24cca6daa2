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

        // When isSdkVersion rejects the stored ctz() value, both stores are wiped and the SDK version is
        // recorded. This runs before the loads below, so they start from the cleared stores.
        if (!sdkInfo.isSdkVersion(storage.ctz())) {
            storage.clear();
            answerStorage.clear();
            storage.AM(sdkInfo.getSdkVersion());
        }

        a(hOs, new Callable<List<com.talsano.surveys.entities.Survey>>() {
            @Override
            public List<com.talsano.surveys.entities.Survey> call() throws Exception {
                return storage.ctw();
            }
        });
        a(hOt, new Callable<List<com.talsano.surveys.c.Question>>() {
            @Override
            public List<com.talsano.surveys.c.Question> call() throws Exception {
                return storage.ctx();
            }
        });
        a(hOu, new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return storage.csB();
            }
        });
        a(hOv, new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return answerStorage.ctA();
            }
        });
        a(hOw, new Callable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>>() {
            @Override
            public Set<com.talsano.surveys.infrastructure.b.AnswerRequest> call() throws Exception {
                return answerStorage.ctB();
            }
        });
        a(hOx, new Callable<Set<com.talsano.surveys.infrastructure.b.AnswerRequest>>() {
            @Override
            public Set<com.talsano.surveys.infrastructure.b.AnswerRequest> call() throws Exception {
                return answerStorage.ctC();
            }
        });
        a(hOy, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return storage.csy();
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

    public void cA(List<com.talsano.surveys.entities.Survey> surveys) {
        hOz.cA(surveys);
        hOs.emit(surveys);
    }

    public void Av(String surveyId) {
        hOz.Av(surveyId);
        hOu.emit(hOz.csB());
    }

    public void Aw(String surveyId) {
        // Copies the cached set so the cached instance is replaced rather than modified. Adding an
        // id already present changes nothing but still rewrites storage.
        Set<String> surveyIds = new HashSet<String>(hOv.getValue());
        surveyIds.add(surveyId);
        hOA.p(surveyIds);
        // The cache takes what storage returns back, not the local set.
        hOv.emit(hOA.ctA());
    }

    public void a(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        // Unlike Aw, the cache keeps the local set instead of re-reading storage.
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOw.getValue());
        requests.add(request);
        hOA.q(requests);
        hOw.emit(requests);
    }

    public void b(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOx.getValue());
        requests.add(request);
        hOA.r(requests);
        hOx.emit(requests);
    }

    public void removeSeenSurvey(String surveyId) {
        // Removing an absent id changes nothing apart from rewriting storage.
        Set<String> surveyIds = new HashSet<String>(hOv.getValue());
        surveyIds.remove(surveyId);
        hOA.p(surveyIds);
        hOv.emit(hOA.ctA());
    }

    public void removeAnswer(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOw.getValue());
        requests.remove(request);
        hOA.q(requests);
        hOw.emit(requests);
    }

    public void removeClosedAnswer(com.talsano.surveys.infrastructure.b.AnswerRequest request) {
        Set<com.talsano.surveys.infrastructure.b.AnswerRequest> requests = new HashSet<com.talsano.surveys.infrastructure.b.AnswerRequest>(hOx.getValue());
        requests.remove(request);
        hOA.r(requests);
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

        hOz.L(attributes);
    }

    public void saveQuestions(List<com.talsano.surveys.c.Question> questions) {
        hOz.cH(questions);
        hOt.emit(questions);
    }

    public void saveInstallTime(long installTime) {
        hOz.fC(installTime);
        hOy.emit(installTime);
    }

    /**
     * Clears both stores first, then reloads every cache, hOu included, so the caches match the
     * cleared state.
     */
    public void reset() {
        hOz.clear();
        hOA.clear();

        hOs.emit(hOz.ctw());
        hOt.emit(hOz.ctx());
        hOu.emit(hOz.csB());
        hOv.emit(hOA.ctA());
        hOw.emit(hOA.ctB());
        hOx.emit(hOA.ctC());
        hOy.emit(hOz.csy());
    }

    /**
     * These getters return the caches, while csy, csz, csA and getClosedSurveys below read storage directly.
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

    public Long csy() {
        return hOz.csy();
    }

    public List<com.talsano.surveys.c.Question> csz() {
        return hOz.ctx();
    }

    public Map<String, String> csA() {
        return hOz.cty();
    }

    public Set<String> getClosedSurveys() {
        return hOz.csB();
    }
}
