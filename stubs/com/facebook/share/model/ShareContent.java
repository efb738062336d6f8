// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook.share.model;

/** Something that can be shared: a link or photos. */
public abstract class ShareContent {

    ShareContent() {
    }
}
