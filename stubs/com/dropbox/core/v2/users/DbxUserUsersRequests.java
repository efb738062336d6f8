// Stand-in for the Dropbox SDK: keeps files in a local folder instead of a Dropbox account.
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;

public class DbxUserUsersRequests {

    private final String accessToken;

    public DbxUserUsersRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The local folder's account, named "Local folder"; fails without an access token. */
    public FullAccount getCurrentAccount() throws DbxException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new DbxException("get_current_account: no access token, sign in first");
        }
        return new FullAccount(new Name("Local folder"));
    }
}
