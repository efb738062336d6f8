// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook.share;

public interface Sharer {

    /** Result of a successful share; never produced by the stand-in. */
    final class Result {
        private Result() {
        }
    }
}
