/*
 * Keeps the one Context that SurveyDisplayController starts the survey screen from.
 */
package com.talsano.surveys.presentation.a;

import android.content.Context;

public class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
