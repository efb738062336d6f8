// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook.login;

/** Result of a successful sign-in; never produced by the stand-in. */
public final class LoginResult {

    private LoginResult() {
    }
}
