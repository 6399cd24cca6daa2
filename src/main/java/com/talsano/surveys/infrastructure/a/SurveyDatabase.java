/*
 * Performs one blocking HTTP exchange per call against the base address from LocalStorage. get and
 * post share request, which sends an optional UTF-8 JSON body, turns a status outside 200 to 299
 * into IOException and returns the whole response body as a string. Each call blocks until the
 * response is read.
 */
package com.talsano.surveys.infrastructure.a;

import android.content.Context;

import com.talsano.surveys.a.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP to the API's base address. An answer outside 2xx throws IOException.
 */
public class SurveyDatabase {
    private final LocalStorage localStorage;
    private final Logger logger;

    public SurveyDatabase(Context context, LocalStorage localStorage, Logger logger) {
        this.localStorage = localStorage;
        this.logger = logger;
    }

    public String get(String path) throws IOException {
        return request("GET", path, null);
    }

    public String post(String path, String json) throws IOException {
        return request("POST", path, json);
    }

    private String request(String method, String path, String body) throws IOException {
        // The path is appended to the base as is, with no separator added.
        HttpURLConnection connection = (HttpURLConnection) new URL(localStorage.getApiUrl() + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // Only post passes a body; setDoOutput has to be set before getOutputStream for
                // the body to be sent.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if needed and blocks until the status arrives.
            int code = connection.getResponseCode();
            // 204 passes, while 301 and 404 throw before any body is read.
            if (code < 200 || code > 299) {
                throw new IOException(method + " " + path + " answered " + code);
            }
            logger.log(method + " " + path + " answered " + code);
            // Bytes are gathered in 8 KB chunks and decoded as UTF-8 only at the end, so a
            // character split across two chunks still decodes whole.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the IOException thrown for a bad status.
            connection.disconnect();
        }
    }
}
