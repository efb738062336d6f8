// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.http;

/** Transport used by the client; the stand-in never sends anything. */
public abstract class HttpRequestor {
}
