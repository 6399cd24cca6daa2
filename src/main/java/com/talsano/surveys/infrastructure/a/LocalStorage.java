/*
 * Reads the API base address once, in the constructor, from the application's manifest meta-data.
 * Nothing is thrown on failure: a missing package or a missing key is only reported to the logger,
 * and getApiUrl then returns null.
 */
package com.talsano.surveys.infrastructure.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.talsano.surveys.a.Logger;

/**
 * The SDK's settings, read from the host app's manifest:
 * {@code <meta-data android:name="com.talsano.surveys.API_URL" android:value="https://…/"/>}.
 */
public class LocalStorage {
    private static final String API_URL = "com.talsano.surveys.API_URL";
    private String apiUrl;

    public LocalStorage(Context context, Logger logger) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An application with no meta-data at all has a null bundle, which is handled like a
            // missing key.
            apiUrl = metaData == null ? null : metaData.getString(API_URL);
        } catch (PackageManager.NameNotFoundException e) {
            logger.logException(e);
        }
        if (apiUrl == null) {
            logger.logException(new IllegalStateException("The manifest has no " + API_URL + " meta-data."));
        }
    }

    // the API's base address, ending with a slash
    public String getApiUrl() {
        return apiUrl;
    }
}
