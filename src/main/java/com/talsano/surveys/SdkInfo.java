/*
 * Reports a fixed SDK version string and checks whether a given string equals it exactly.
 */
package com.talsano.surveys;

public class SdkInfo {
    public boolean isSdkVersion(String version) {
        return getSdkVersion().equals(version);
    }

    public String getSdkVersion() {
        return "1.0.17";
    }
}
