// Stand-in for the Facebook SDK: no sign-in or sharing is possible; logins and shares fail.
package com.facebook.share.model;

import java.util.List;

public final class SharePhotoContent extends ShareContent {

    public static final class Builder {

        public Builder setPhotos(List<SharePhoto> photos) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
