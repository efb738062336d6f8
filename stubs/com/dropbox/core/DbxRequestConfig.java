// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

/** Client settings. The stand-in makes no network calls, so nothing is kept. */
public class DbxRequestConfig {

    public DbxRequestConfig(String clientIdentifier, String userLocale) {
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static class Builder {

        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig(null, null);
        }
    }
}
