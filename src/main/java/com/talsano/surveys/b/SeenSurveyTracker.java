/*
 * Collects survey ids as they are marked seen and publishes the whole set after each change.
 */
package com.talsano.surveys.b;

import com.talsano.surveys.a.CachedObservable;
import com.talsano.surveys.a.Observable;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the surveys that the host app marked seen in this session, kept in memory.
 */
public class SeenSurveyTracker {
    private final Set<String> seenSurveyIds = new HashSet<>();
    private final Observable<Set<String>> seenSurveys = new CachedObservable<>();

    public synchronized void markSeen(String surveyId) {
        seenSurveyIds.add(surveyId);
        // Each emit gets a fresh copy that the tracker never changes afterwards, and synchronized
        // keeps additions and their emissions in the same order.
        seenSurveys.emit(new HashSet<>(seenSurveyIds));
    }

    public Observable<Set<String>> getSeenSurveysObservable() {
        return seenSurveys;
    }
}
