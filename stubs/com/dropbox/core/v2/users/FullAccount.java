// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.users;

/** The signed-in account; for the local folder it only has a display name. */
public class FullAccount {

    private final Name name;

    FullAccount(Name name) {
        this.name = name;
    }

    public Name getName() {
        return name;
    }
}
