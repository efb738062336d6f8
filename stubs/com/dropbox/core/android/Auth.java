// Stand-in for the Dropbox SDK: no real sign-in; grants a local token for the local folder.
package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

/**
 * Sign-in. No Dropbox sign-in is possible here, so starting it grants a fresh local token at once
 * ("local-" plus a random id, new on every call; the app key is ignored). Any non-null token opens
 * the local folder set on {@link com.dropbox.core.v2.DbxClientV2#setLocalFolder}.
 *
 * <p>The real sign-in takes the user away to Dropbox and back, so the calling screen's
 * {@code onResume} runs and picks the token up from {@link #getOAuth2Token()}. To keep that flow,
 * when {@code context} is an Activity it is recreated, which runs its {@code onResume} again.
 */
public class Auth {

    private static volatile String sToken;

    private Auth() {
    }

    public static void startOAuth2Authentication(Context context, String appKey) {
        sToken = "local-" + UUID.randomUUID();
        if (context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }

    /** The token of the last sign-in, handed out once (null until another sign-in is started). */
    public static String getOAuth2Token() {
        String token = sToken;
        sToken = null;
        return token;
    }
}
