/*
 * Keeps one process-wide Dropbox client, built once by init from an access token on an
 * OkHttp-backed request config and handed out by getClient, so init must run before any getClient
 * call.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        // Later init calls are ignored, even with a different token, so the first token stays in
        // use.
        if (sDbxClient == null) {
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
