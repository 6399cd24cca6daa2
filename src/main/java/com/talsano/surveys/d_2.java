package com.talsano.surveys;

import com.talsano.surveys.infrastructure.c.d;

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
public class d_2 {
    private final com.talsano.surveys.a.b_2<List<com.talsano.surveys.entities.b_2>> hOs = new com.talsano.surveys.a.b_2<>();
    private final com.talsano.surveys.a.b_2<List<com.talsano.surveys.c.a_2>> hOt = new com.talsano.surveys.a.b_2<>();
    private final com.talsano.surveys.a.f<Set<String>> hOu = new com.talsano.surveys.a.b_2<>();
    private final com.talsano.surveys.a.b_2<Set<String>> hOv = new com.talsano.surveys.a.b_2<>();
    private final com.talsano.surveys.a.b_2<Set<com.talsano.surveys.infrastructure.b.a_2>> hOw = new com.talsano.surveys.a.b_2<>();
    private final com.talsano.surveys.a.b_2<Set<com.talsano.surveys.infrastructure.b.a_2>> hOx = new com.talsano.surveys.a.b_2<>();
    private final com.talsano.surveys.a.b_2<Long> hOy = new com.talsano.surveys.a.b_2<>();

    private final com.talsano.surveys.infrastructure.c.c_2 hOz;
    private final d hOA;

    d_2(final com.talsano.surveys.infrastructure.c.c_2 storage, final d answerStorage, h sdkInfo) {
        this.hOz = storage;
        this.hOA = answerStorage;

        // When AA rejects the stored ctz() value, both stores are wiped and the SDK version is
        // recorded. This runs before the loads below, so they start from the cleared stores.
        if (!sdkInfo.AA(storage.ctz())) {
            storage.clear();
            answerStorage.clear();
            storage.AM(sdkInfo.getSdkVersion());
        }

        // hOu gets no initial load here; it holds a value only after Av or csq.
        a(hOs, new Callable<List<com.talsano.surveys.entities.b_2>>() {
            @Override
            public List<com.talsano.surveys.entities.b_2> call() throws Exception {
                return storage.ctw();
            }
        });
        a(hOt, new Callable<List<com.talsano.surveys.c.a_2>>() {
            @Override
            public List<com.talsano.surveys.c.a_2> call() throws Exception {
                return storage.ctx();
            }
        });
        a(hOv, new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return answerStorage.ctA();
            }
        });
        a(hOw, new Callable<Set<com.talsano.surveys.infrastructure.b.a_2>>() {
            @Override
            public Set<com.talsano.surveys.infrastructure.b.a_2> call() throws Exception {
                return answerStorage.ctB();
            }
        });
        a(hOx, new Callable<Set<com.talsano.surveys.infrastructure.b.a_2>>() {
            @Override
            public Set<com.talsano.surveys.infrastructure.b.a_2> call() throws Exception {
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
    private <T> void a(final com.talsano.surveys.a.b_2<T> cache, final Callable<T> source) {
        com.talsano.surveys.d.b_2.e(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return source.call();
            }
        }).a(new com.talsano.surveys.d.a_2<T>() {
            @Override
            public void accept(T result) {
                if (cache.cto() == null) {
                    cache.dH(result);
                }
            }
        });
    }

    public void cA(List<com.talsano.surveys.entities.b_2> surveys) {
        hOz.cA(surveys);
        hOs.dH(surveys);
    }

    public void Av(String surveyId) {
        hOz.Av(surveyId);
        hOu.dH(hOz.csB());
    }

    public void Aw(String surveyId) {
        // Copies the cached set so the cached instance is replaced rather than modified. Adding an
        // id already present changes nothing but still rewrites storage.
        Set<String> surveyIds = new HashSet<String>(hOv.cto());
        surveyIds.add(surveyId);
        hOA.p(surveyIds);
        // The cache takes what storage returns back, not the local set.
        hOv.dH(hOA.ctA());
    }

    public void a(com.talsano.surveys.infrastructure.b.a_2 request) {
        // Unlike Aw, the cache keeps the local set instead of re-reading storage.
        Set<com.talsano.surveys.infrastructure.b.a_2> requests = new HashSet<com.talsano.surveys.infrastructure.b.a_2>(hOw.cto());
        requests.add(request);
        hOA.q(requests);
        hOw.dH(requests);
    }

    public void b(com.talsano.surveys.infrastructure.b.a_2 request) {
        Set<com.talsano.surveys.infrastructure.b.a_2> requests = new HashSet<com.talsano.surveys.infrastructure.b.a_2>(hOx.cto());
        requests.add(request);
        hOA.r(requests);
        hOx.dH(requests);
    }

    public void Ax(String surveyId) {
        // Removing an absent id changes nothing apart from rewriting storage.
        Set<String> surveyIds = new HashSet<String>(hOv.cto());
        surveyIds.remove(surveyId);
        hOA.p(surveyIds);
        hOv.dH(hOA.ctA());
    }

    public void c(com.talsano.surveys.infrastructure.b.a_2 request) {
        Set<com.talsano.surveys.infrastructure.b.a_2> requests = new HashSet<com.talsano.surveys.infrastructure.b.a_2>(hOw.cto());
        requests.remove(request);
        hOA.q(requests);
        hOw.dH(requests);
    }

    public void d(com.talsano.surveys.infrastructure.b.a_2 request) {
        Set<com.talsano.surveys.infrastructure.b.a_2> requests = new HashSet<com.talsano.surveys.infrastructure.b.a_2>(hOx.cto());
        requests.remove(request);
        hOA.r(requests);
        hOx.dH(requests);
    }

    // drops entries without a value before storing the attributes
    public void I(Map<String, String> attributes) {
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

    public void cB(List<com.talsano.surveys.c.a_2> questions) {
        hOz.cH(questions);
        hOt.dH(questions);
    }

    public void fC(long installTime) {
        hOz.fC(installTime);
        hOy.dH(installTime);
    }

    /**
     * Clears both stores first, then reloads every cache, hOu included, so the caches match the
     * cleared state.
     */
    public void csq() {
        hOz.clear();
        hOA.clear();

        hOs.dH(hOz.ctw());
        hOt.dH(hOz.ctx());
        hOu.dH(hOz.csB());
        hOv.dH(hOA.ctA());
        hOw.dH(hOA.ctB());
        hOx.dH(hOA.ctC());
        hOy.dH(hOz.csy());
    }

    /**
     * These getters return the caches, while csy, csz, csA and csB below read storage directly.
     */
    public com.talsano.surveys.a.f<List<com.talsano.surveys.entities.b_2>> csr() {
        return hOs;
    }

    public com.talsano.surveys.a.f<List<com.talsano.surveys.c.a_2>> css() {
        return hOt;
    }

    public com.talsano.surveys.a.f<Set<String>> cst() {
        return hOv;
    }

    public com.talsano.surveys.a.f<Set<String>> csu() {
        return hOu;
    }

    public com.talsano.surveys.a.f<Set<com.talsano.surveys.infrastructure.b.a_2>> csv() {
        return hOw;
    }

    public com.talsano.surveys.a.f<Set<com.talsano.surveys.infrastructure.b.a_2>> csw() {
        return hOx;
    }

    public com.talsano.surveys.a.f<Long> csx() {
        return hOy;
    }

    public Long csy() {
        return hOz.csy();
    }

    public List<com.talsano.surveys.c.a_2> csz() {
        return hOz.ctx();
    }

    public Map<String, String> csA() {
        return hOz.cty();
    }

    public Set<String> csB() {
        return hOz.csB();
    }
}
