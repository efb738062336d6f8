// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook;

/** The signed-in user's profile. No one can sign in, so there is never a current one. */
public final class Profile {

    private Profile() {
    }

    /** Always null. */
    public static Profile getCurrentProfile() {
        return null;
    }
}
