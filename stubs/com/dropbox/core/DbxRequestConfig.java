// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core;

import com.dropbox.core.http.HttpRequestor;

/**
 * Client settings. The stand-in makes no network calls, so the values are only kept, never used.
 */
public class DbxRequestConfig {

    private final String clientIdentifier;
    private final String userLocale;
    private final HttpRequestor httpRequestor;

    public DbxRequestConfig(String clientIdentifier, String userLocale) {
        this(clientIdentifier, userLocale, null);
    }

    private DbxRequestConfig(String clientIdentifier, String userLocale, HttpRequestor httpRequestor) {
        this.clientIdentifier = clientIdentifier;
        this.userLocale = userLocale;
        this.httpRequestor = httpRequestor;
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder(clientIdentifier);
    }

    public static final class Builder {
        private final String clientIdentifier;
        private HttpRequestor httpRequestor;

        private Builder(String clientIdentifier) {
            this.clientIdentifier = clientIdentifier;
        }

        public Builder withHttpRequestor(HttpRequestor httpRequestor) {
            this.httpRequestor = httpRequestor;
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientIdentifier, null, httpRequestor);
        }
    }
}
