// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.http;

/** OkHttp transport. OkHttp is not part of this build, and nothing is sent over the network. */
public class OkHttp3Requestor extends HttpRequestor {

    /** Placeholder for the OkHttp client object. */
    public static class Client {
    }

    public OkHttp3Requestor(Client client) {
    }

    public static Client defaultOkHttpClient() {
        return new Client();
    }
}
