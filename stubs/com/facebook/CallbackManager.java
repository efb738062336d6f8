// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook;

import android.content.Intent;

/** Receives the results of sign-in and share screens; the stand-in starts none. */
public interface CallbackManager {

    /** Returns whether the result belonged to a sign-in or share; here always false. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
