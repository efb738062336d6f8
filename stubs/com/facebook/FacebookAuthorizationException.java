// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook;

/** A sign-in that was not authorised; the stand-in's sign-in always ends with this. */
public class FacebookAuthorizationException extends FacebookException {

    private static final long serialVersionUID = 1L;

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
