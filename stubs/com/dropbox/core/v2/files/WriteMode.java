// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.files;

/** What an upload does when the path already holds a file; only overwriting is offered. */
public enum WriteMode {
    OVERWRITE
}
