// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook;

import java.util.Collections;
import java.util.Set;

/** A sign-in token. No one can sign in, so there is never a current one. */
public final class AccessToken {

    private AccessToken() {
    }

    /** Always null. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public Set<String> getPermissions() {
        return Collections.emptySet();
    }
}
