// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
