// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core;

/** Raised by the stand-in's requests: missing token, bad path, missing entry, file-system error. */
public class DbxException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbxException(String message) {
        super(message);
    }

    public DbxException(String message, Throwable cause) {
        super(message, cause);
    }
}
