// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.http;

/**
 * OkHttp transport. OkHttp is not part of this build, so {@link #defaultOkHttpClient()} hands out
 * an empty placeholder {@link Client}; nothing is ever sent over the network.
 */
public class OkHttp3Requestor extends HttpRequestor {

    /** Placeholder for the OkHttp client object; holds nothing. */
    public static final class Client {
        private Client() {
        }
    }

    private final Client client;

    public OkHttp3Requestor(Client client) {
        if (client == null) {
            throw new NullPointerException("client");
        }
        this.client = client;
    }

    public static Client defaultOkHttpClient() {
        return new Client();
    }
}
